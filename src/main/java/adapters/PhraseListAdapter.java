/*
 * Shows quiz answers as rows of three texts: the question, the correct answer and the answer the
 * user chose. getView inflates the layout passed to the constructor and caches its three TextViews
 * in the inner ViewHolder. All three texts turn red for a wrong answer and dark blue for a right
 * one. Count and items come straight from the list given to the constructor, and each item's id is
 * its position.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.views.AnswerResult;

import com.bratedex.app.koreanphrases.R;

import java.util.ArrayList;

public class PhraseListAdapter extends ArrayAdapter {

    private ArrayList items;
    Context context;
    int layoutResId;

    public PhraseListAdapter(Context context, int layoutResId, ArrayList results) {
        super(context, layoutResId, results);
        this.layoutResId = layoutResId;
        this.items = results;
        this.context = context;
    }

    @Override
    public AnswerResult getItem(int i) {
        return (AnswerResult) items.get(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever the items before it change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        View view = convertView;
        if (view == null) {
            // The context must be an Activity for this cast, and the layout must contain
            // phrase_ko, phrase_enr and phrase_translate.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(layoutResId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.firstText = (TextView) view.findViewById(R.id.phrase_ko);
            viewHolder.secondText = (TextView) view.findViewById(R.id.phrase_enr);
            viewHolder.thirdText = (TextView) view.findViewById(R.id.phrase_translate);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        AnswerResult data = (AnswerResult) items.get(position);

        if (data != null) {
            viewHolder.firstText.setText(data.getQuestion());
            // Non-breaking spaces are replaced in both answers but not in the question; both
            // answers must be non-null for replace to run.
            viewHolder.secondText.setText((data.getCorrectAnswer()).replace("\u00A0", " "));
            viewHolder.thirdText.setText((data.getSelectedAnswer()).replace("\u00A0", " "));

            // set the text color according to the result
            if (!data.isCorrect()) {
                viewHolder.firstText.setTextColor(Color.RED);
                viewHolder.secondText.setTextColor(Color.RED);
                viewHolder.thirdText.setTextColor(Color.RED);
            } else {
                viewHolder.firstText.setTextColor(Color.parseColor("#303F9F"));
                viewHolder.secondText.setTextColor(Color.parseColor("#303F9F"));
                viewHolder.thirdText.setTextColor(Color.parseColor("#303F9F"));
            }

        }
        return view;
    }


    public class ViewHolder {
        public TextView firstText;
        public TextView secondText;
        public TextView thirdText;


    }

}
