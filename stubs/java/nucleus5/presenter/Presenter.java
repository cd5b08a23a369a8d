/* Stand-in for nucleus5: a presenter that outlives its view's attach and detach. */
package nucleus5.presenter;

import android.os.Bundle;

public class Presenter<View> {
    private View view;

    /** Called once by the view that creates this presenter. */
    public void create(Bundle savedState) {
        onCreate(savedState);
    }

    protected void onCreate(Bundle savedState) {
    }

    public final View getView() {
        return view;
    }

    public void takeView(View view) {
        this.view = view;
        onTakeView(view);
    }

    public void dropView() {
        onDropView();
        view = null;
    }

    public void destroy() {
        onDestroy();
    }

    protected void onTakeView(View view) {
    }

    protected void onDropView() {
    }

    protected void onDestroy() {
    }

    /** Makes the presenter that a view class names in its RequiresPresenter annotation. */
    public static <P extends Presenter> P forView(Object view, Bundle savedState) {
        nucleus5.factory.RequiresPresenter annotation =
                view.getClass().getAnnotation(nucleus5.factory.RequiresPresenter.class);
        if (annotation == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            P presenter = (P) annotation.value().newInstance();
            presenter.create(savedState);
            return presenter;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
