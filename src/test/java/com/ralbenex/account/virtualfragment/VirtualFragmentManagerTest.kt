package com.ralbenex.account.virtualfragment

import com.ralbenex.telsatec.AppTestRunner
import androidx.activity.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AppTestRunner::class)
class VirtualFragmentManagerTest {

    @Test
    fun pushingARouteAndGoingBackReturnsToTheMainRouteThenFinishes() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val main = AccountRoute()
        val manager = VirtualFragmentManager(activity, main)
        var changes = 0
        manager.addChangeListener { changes++ }

        manager.startFragment(AboutUsRoute())
        assertEquals(listOf(main, AboutUsRoute()), manager.routeStack.toList())
        assertFalse(manager.isTopMainRoute())
        // Started again from the main route, the route already right above it is kept (singleTop): nothing changes.
        manager.startRouteFromMain(AboutUsRoute())
        assertEquals(2, manager.routeStack.size)
        assertEquals(1, changes)

        manager.popBackStack()
        assertEquals(listOf<VirtualFragmentRoute>(main), manager.routeStack.toList())
        assertTrue(manager.isTopMainRoute())
        assertEquals(2, changes)

        // Back at the main route closes the activity instead of emptying the stack.
        manager.popBackStack()
        assertEquals(1, manager.routeStack.size)
        assertTrue(activity.isFinishing)
    }
}
