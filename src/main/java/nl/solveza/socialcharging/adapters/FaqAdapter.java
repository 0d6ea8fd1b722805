/*
 * Backs a list widget with a list of question strings: the row count is the list's size, each
 * row's item is the string at that position, and each row view shows that string in its title text
 * view, inflated once and reused when the widget passes back a row.
 */
package nl.solveza.socialcharging.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import nl.solveza.socialcharging.R;

/**
 * Shows one FAQ question per row, in list order.
 */
public class FaqAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<String> mQuestionList;

    public FaqAdapter(Context context, List<String> questionList) {
        mLayoutInflater = LayoutInflater.from(context);
        mQuestionList = questionList;
    }

    @Override
    public int getCount() {
        return mQuestionList.size();
    }

    @Override
    public String getItem(int position) {
        return mQuestionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position serves as its id, since the questions carry no other key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Is view already present? (recycled?)
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the row layout's parameters
            // without adding the view to the parent here.
            convertView = mLayoutInflater.inflate(R.layout.list_item_faq, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.title_text)).setText(getItem(position));

        return convertView;
    }

}
