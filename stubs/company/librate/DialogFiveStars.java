// Stand-in for an outside rating-dialog library (company.librate), written from MainActivity's
// calls: a dialog with a five-star RatingBar; once the user has rated, isRate() answers true, kept
// in SharedPreferences so that it lasts across launches.
package company.librate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RatingBar;

public class DialogFiveStars {
    private static final String PREF_NAME = "five_stars";
    private static final String KEY_RATED = "rated";
    private final Context context;
    private final String title;
    private final SharedPreferences preferences;

    public DialogFiveStars(Context context, String title) {
        this.context = context;
        this.title = title;
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isRate() {
        return preferences.getBoolean(KEY_RATED, false);
    }

    public void show() {
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(ratingBar)
                .create();
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                if (fromUser && rating > 0) {
                    preferences.edit().putBoolean(KEY_RATED, true).apply();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
}
