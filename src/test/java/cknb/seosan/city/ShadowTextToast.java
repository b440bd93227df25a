package cknb.seosan.city;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's toast has no view; Android gives a text toast one for targets below 30. This
 * stands in for that part of the host.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        toast.setView(ToastPresenter.getTextToastView(context, text));
        return toast;
    }
}
