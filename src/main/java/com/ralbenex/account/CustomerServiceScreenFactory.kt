/*
 * Singleton function object that builds a new CustomerServiceScreen on every call.
 */
package com.ralbenex.account

import unnamed.CustomerServiceScreen

object CustomerServiceScreenFactory : () -> CustomerServiceScreen {
    override fun invoke(): CustomerServiceScreen {
        return CustomerServiceScreen()
    }
}
