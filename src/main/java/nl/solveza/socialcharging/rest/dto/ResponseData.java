/*
 * Generic response whose "content" array is kept as an untyped list.
 */
package nl.solveza.socialcharging.rest.dto;

import java.util.List;

public class ResponseData {
    @SuppressWarnings("rawtypes")
	public List content;
}
