/*
 * Shows a small popup beside an anchor view with a phrase title, its romanization and an arrow
 * pointing at the anchor, then closes it by itself four seconds later. The layout is inflated once
 * in the constructor and reused for every show. show places the window from the anchor's screen
 * position and queues message 100 on the handler. The handler dismisses the popup unless the
 * activity is destroyed, and the dismiss listener drops any queued message. The context passed in
 * must be a ReviewPhraseActivity, because the handler casts it.
 */
package app.phrases;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratedex.app.koreanphrases.Activity.ReviewPhraseActivity;
import com.bratedex.app.koreanphrases.R;

public class PhrasePopup {

    private Context context;
    private PopupWindow popupWindow;
    private LayoutInflater inflater;
    private View contentView;

    ImageView upArrow;
    ImageView downArrow;
    TextView titleView;
    TextView romanView;

    public PhrasePopup(Context context) {
        this.context = context;
        popupWindow = new PopupWindow(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_phrase, null);

        upArrow = contentView.findViewById(R.id.upArrow);
        downArrow = contentView.findViewById(R.id.downArrow);
        titleView =  contentView.findViewById(R.id.titleView);
        romanView =  contentView.findViewById(R.id.romanText);

        titleView.setTypeface(FontLoader.getTypeface(context, "fonts/RobotoCondensed-Regular.ttf"));

        // Whether the popup closes by timeout, by dismiss() or by a touch outside, queued timeout
        // messages are removed here, so an old timeout cannot close a popup shown later.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the popup, so
     * construction belongs on the main thread, where the timeout message is then handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // Skips the dismiss when the activity is already destroyed, since its window is
                // gone.
                if (((ReviewPhraseActivity) context).isDestroyed())
                    return;
                dismiss();
            }
        }
    };

    public void cancelPending() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    public void dismiss() {
        try {
            if (popupWindow != null && popupWindow.isShowing())
                popupWindow.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void show(View anchor, String title, String roman, boolean bAbove) {

        if (popupWindow != null) {

            titleView.setText(title);
            // The romanization is wrapped in angle brackets, e.g. "abc" is shown as "<abc>".
            romanView.setText("<" + roman + ">");

            popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            popupWindow.setContentView(contentView);

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            Rect anchorRect = new Rect(location[0], location[1], location[0]
                    + anchor.getWidth(), location[1] + anchor.getHeight());

            // Measured before showing, because the size is needed to compute the position.
            contentView.measure(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            int rootHeight = contentView.getMeasuredHeight();

            int rootWidth = contentView.getMeasuredWidth();

            // center the popup horizontally on the anchor view
            int xPos = anchorRect.centerX() - rootWidth / 2;

            // By default the popup's top edge sits at the anchor's vertical middle, with the up
            // arrow showing. For example, an anchor with top 100 and height 40 gives 140 - 20 =
            // 120. Horizontally, an anchor from x 50 to 150 and an 80 px wide popup give xPos 100
            // - 40 = 60.
            int yPos = anchorRect.bottom - anchorRect.height() / 2;

            upArrow.setVisibility(View.VISIBLE);
            downArrow.setVisibility(View.GONE);
            if (bAbove) {
                // Above the anchor: the popup's bottom sits on the anchor's top, e.g. a 30 px tall
                // popup over an anchor with top 100 gives 70.
                yPos = anchorRect.top - rootHeight;
                upArrow.setVisibility(View.GONE);
                downArrow.setVisibility(View.VISIBLE);
            }

            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos,
                    yPos);

            // Message 100 after 4000 ms is what triggers the automatic dismissal in handleMessage.
            handler.sendEmptyMessageDelayed(100, 4000);
        }
    }

}
