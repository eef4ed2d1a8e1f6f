/*
 * Base fragment with helpers that build fragment transactions, either on the host activity's
 * fragment manager or on this fragment's child manager. Each helper puts its transaction on the
 * back stack, so Back undoes it, and all but switchFragment use commit, which throws if the state
 * has already been saved. The switch helpers tag fragments by class name, or by the caller's tag,
 * so later calls can find, hide and re-show the same instance instead of creating another. Most
 * helpers call getActivity, so they need the fragment to be attached.
 */
package com.norveza.framework.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseActionBarFragment extends Fragment
{
    protected abstract void initData();

    protected abstract void initViews(View view);

    /**
     * Calls the base onCreateView first, then inflates with attachToRoot false: the container only
     * supplies layout parameters and the fragment manager attaches the returned view itself, while
     * passing true would return the container instead of the new view.
     */
    public View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int resource)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(resource, container, false);
    }

    protected void setTitle(int titleId)
    {
        getActivity().setTitle(titleId);
    }

    protected void addFragment(int id, Fragment fragment, String tag)
    {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(id, fragment, tag);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    protected void setTitle(CharSequence title)
    {
        getActivity().setTitle(title);
    }

    /**
     * The fragment is added without a tag, so the switch helpers, which look fragments up by class
     * name, cannot find it later; Fragment.instantiate needs a public no-argument constructor on
     * the class.
     */
    protected void addActivityFragment(int id, Class<?> clazz, Bundle args)
    {
        Fragment fg = Fragment.instantiate(getActivity(), clazz.getName(), args);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(id, fg);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Hides the fragment tagged with from's class name if there is one, then shows the instance
     * tagged with clazz's name or creates and adds it, so args reach only a newly created
     * instance. Example: switching A to B and then B to A brings back the first A, which was
     * hidden, not removed.
     */
    protected void switchActivityFragment(int id, Class<?> from, Class<?> clazz, Bundle args)
    {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        Fragment srcFragment = manager.findFragmentByTag(from.getName());
        FragmentTransaction transaction = manager.beginTransaction();
        if (srcFragment != null)
            transaction.hide(srcFragment);
        Fragment newFragment = manager.findFragmentByTag(clazz.getName());
        if (newFragment == null)
        {
            newFragment = Fragment.instantiate(getActivity(), clazz.getName(), args);
            transaction.add(id, newFragment, clazz.getName());
        }
        else
        {
            transaction.show(newFragment);
        }
        transaction.addToBackStack(null);
        transaction.commit();
    }

    protected void replaceActivityFragment(int id, Class<?> clazz, Bundle args)
    {
        Fragment fg = Fragment.instantiate(getActivity(), clazz.getName(), args);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // replace removes every fragment currently added in container id before adding the new
        // one; because of the back stack entry, Back restores them.
        transaction.replace(id, fg);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    protected void addChildFragment(int id, Class<?> clazz, Bundle args)
    {
        Fragment fg = Fragment.instantiate(getActivity(), clazz.getName(), args);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(id, fg, clazz.getName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * newFragment is added only when no fragment carries newTag; otherwise the tagged instance is
     * shown and the passed one is not used. commitAllowingStateLoss lets this run after the state
     * is saved, at the cost that the change may be lost if the activity is recreated.
     */
    protected void switchFragment(int id, Fragment currentFragment, String currentTag, Fragment newFragment, String newTag)
    {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        Fragment srcFragment = manager.findFragmentByTag(currentTag);
        if (srcFragment != null)
            transaction.hide(srcFragment);
        Fragment newFragment1 = manager.findFragmentByTag(newTag);
        if (newFragment1 == null) {
            transaction.add(id, newFragment, newTag);
        } else {
            transaction.show(newFragment1);
        }
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Uses the same hide-and-show scheme as switchActivityFragment, but within the child manager,
     * so the class-name tags only need to be unique among this fragment's children.
     */
    protected void switchChildFragment(int id, Class<?> from, Class<?> clazz, Bundle args)
    {
        FragmentManager manager = getChildFragmentManager();
        Fragment srcFragment = manager.findFragmentByTag(from.getName());
        FragmentTransaction transaction = manager.beginTransaction();
        if (srcFragment != null)
            transaction.hide(srcFragment);
        Fragment newFragment = manager.findFragmentByTag(clazz.getName());
        if (newFragment == null)
        {
            newFragment = Fragment.instantiate(getActivity(), clazz.getName(), args);
            transaction.add(id, newFragment, clazz.getName());
        }
        else
        {
            transaction.show(newFragment);
        }
        transaction.addToBackStack(null);
        transaction.commit();
    }

    protected void replaceChildFragment(int id, Class<?> clazz, Bundle args)
    {
        Fragment fg = Fragment.instantiate(getActivity(), clazz.getName(), args);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(id, fg);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
