/*
 * Response to an image upload, holding the returned src string.
 */
package nl.solveza.socialcharging.rest.dto;

public class UploadData {
    public String src;
}
