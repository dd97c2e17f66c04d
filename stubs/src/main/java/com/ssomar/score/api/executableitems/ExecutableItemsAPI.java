// Stand-in for the ExecutableItems API (com.ssomar.score.api.executableitems.ExecutableItemsAPI): the entry point.
package com.ssomar.score.api.executableitems;

import com.ssomar.executableitems.executableitems.manager.ExecutableItemsManager;

import org.jetbrains.annotations.NotNull;

/** ExecutableItems' entry point. */
public final class ExecutableItemsAPI {

    private ExecutableItemsAPI() {
    }

    public static @NotNull ExecutableItemsManager getExecutableItemsManager() {
        return new ExecutableItemsManager();
    }
}
