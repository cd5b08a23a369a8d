/* Stand-in for nucleus5: a support fragment that keeps its presenter and attaches to it. */
package nucleus5.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import nucleus5.presenter.Presenter;

public abstract class NucleusSupportFragment<P extends Presenter> extends Fragment {
    private P presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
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
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.takeView(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.dropView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null && getActivity() != null && getActivity().isFinishing()) {
            presenter.destroy();
        }
    }
}
