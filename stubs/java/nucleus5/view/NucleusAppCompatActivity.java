/* Stand-in for nucleus5: an AppCompat activity that keeps its presenter and attaches to it. */
package nucleus5.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import nucleus5.presenter.Presenter;

public abstract class NucleusAppCompatActivity<P extends Presenter> extends AppCompatActivity {
    private P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each create makes a new presenter here; nucleus5 itself restores the earlier presenter
        // from saved state after a configuration change.
        presenter = Presenter.forView(this, savedInstanceState);
    }

    public P getPresenter() {
        return presenter;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.takeView(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.dropView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null && isFinishing()) {
            presenter.destroy();
        }
    }
}
