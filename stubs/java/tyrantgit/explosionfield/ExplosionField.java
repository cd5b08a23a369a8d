// Stand-in for ExplosionField: "explodes" a view by blowing it up and fading it out, after which
// the view is left INVISIBLE.
package tyrantgit.explosionfield;

import android.app.Activity;
import android.view.View;

public class ExplosionField {

    private static final long DURATION_MS = 500;

    public static ExplosionField attach2Window(Activity activity) {
        return new ExplosionField();
    }

    public void explode(final View view) {
        view.animate().cancel();
        view.animate().scaleX(1.6f).scaleY(1.6f).alpha(0f).setDuration(DURATION_MS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.INVISIBLE);
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                        view.setAlpha(1f);
                    }
                });
    }
}
