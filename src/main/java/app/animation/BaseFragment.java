package app.animation;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

/**
 * Base of the app's fragments. rootView is the view onCreateView made: it is set before
 * onViewCreated runs and cleared when the view is destroyed.
 */
public class BaseFragment extends Fragment {
    public View rootView;

    public final Observer<LifecycleOwner> viewOwnerObserver = new Observer<LifecycleOwner>() {
        @Override
        public void onChanged(LifecycleOwner owner) {
            rootView = getView();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The view's owner is published right after onCreateView returns, before onViewCreated.
        getViewLifecycleOwnerLiveData().observeForever(viewOwnerObserver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getViewLifecycleOwnerLiveData().removeObserver(viewOwnerObserver);
    }

    // The context of the activity that hosts this fragment, null while detached.
    public Context getHostContext() {
        return getContext();
    }
}
