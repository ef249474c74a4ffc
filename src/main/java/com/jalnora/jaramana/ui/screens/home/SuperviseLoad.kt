/*
 * Runs loadHomeData in a supervisorScope, which keeps one failing child from cancelling the others
 * and suspends until all of its children finish.
 */
package com.jalnora.jaramana.ui.screens.home

import kotlinx.coroutines.Job
import kotlinx.coroutines.supervisorScope

internal suspend fun HomeViewModel.superviseLoad(): Job {
    return supervisorScope { loadHomeData(this@superviseLoad) }
}
