/*
 * Wraps a fixed value as a Compose State that never changes.
 */
package com.ralbenex.album

import androidx.compose.runtime.State

data class ImmutableState<T>(
    override val value: T
) : State<T>
