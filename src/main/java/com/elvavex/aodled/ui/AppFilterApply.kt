/*
 * Applies a picked allow or ignore selection to the activity's config and saves it, offering undo
 * when a list is cleared. The constructor's config is a snapshot kept for undo. cfg is read live
 * at each step, including when undo is tapped.
 */
package com.elvavex.aodled.ui

import com.elvavex.aodled.R
import com.elvavex.aodled.config.FilterMode
import com.elvavex.aodled.config.LightConfig
import com.google.android.material.snackbar.Snackbar

internal class AppFilterApply(val activity: SettingsActivity, val mode: FilterMode, val config: LightConfig) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        val selected = value as Set<String>
        with(activity) {
            // Passing FilterMode.ALL throws IllegalArgumentException.
            require(mode != FilterMode.ALL)
            val list = if (mode == FilterMode.ALLOW) cfg.allowList else cfg.ignoreList
            // Clearing a list that is already empty does nothing: no save and no snackbar.
            if (selected.isEmpty() && list.isEmpty()) return@with
            val backup = if (mode == FilterMode.ALLOW) config.allowList else config.ignoreList
            // A non-empty selection switches the filter to mode. An empty selection drops back to
            // ALL only if mode was active, so clearing the allow list while filtering by IGNORE
            // keeps IGNORE.
            val next = cfg.copy(
                filterMode = if (selected.isNotEmpty()) mode else cfg.filterMode.takeIf { it != mode } ?: FilterMode.ALL,
                allowList = if (mode == FilterMode.ALLOW) selected else cfg.allowList,
                ignoreList = if (mode == FilterMode.ALLOW) cfg.ignoreList else selected,
            )
            save(next)
            if (selected.isEmpty()) {
                Snackbar.make(
                    findViewById(R.id.root),
                    when (mode) {
                        FilterMode.ALLOW -> R.string.filter_allow_deleted
                        else -> R.string.filter_ignore_deleted
                    },
                    Snackbar.LENGTH_LONG,
                ).setAction(R.string.undo) {
                    save(
                        cfg.copy(
                            filterMode = when (mode) {
                                // Undo keeps the other mode if the clear left it active, otherwise
                                // it re-enables mode. The list is restored from the snapshot.
                                FilterMode.ALLOW -> next.filterMode.takeIf { it == FilterMode.IGNORE } ?: mode
                                else -> next.filterMode.takeIf { it == FilterMode.ALLOW } ?: mode
                            },
                            allowList = if (mode == FilterMode.ALLOW) backup else cfg.allowList,
                            ignoreList = if (mode == FilterMode.ALLOW) cfg.ignoreList else backup,
                        ),
                    )
                }.show()
            }
        }
        return Unit
    }
}
