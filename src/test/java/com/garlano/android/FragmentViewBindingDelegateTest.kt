package com.garlano.android

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import com.garlano.android.fragment.viewBindingOf
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FragmentViewBindingDelegateTest {
    class Binding(private val view: View) : ViewBinding {
        override fun getRoot() = view
    }

    class BoundFragment : Fragment() {
        var binding: Binding by viewBindingOf()
        override fun onCreateView(i: android.view.LayoutInflater, c: android.view.ViewGroup?, s: android.os.Bundle?) =
            FrameLayout(i.context)
    }

    @Test
    fun bindingIsClearedWhenTheViewIsDestroyed() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = BoundFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val binding = Binding(FrameLayout(activity))
        fragment.binding = binding
        assertSame(binding, fragment.binding)

        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        assertThrows(IllegalStateException::class.java) { fragment.binding }
    }
}
