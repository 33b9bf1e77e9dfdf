/*
 * Ties a media3 Player to a Compose DisposableEffect, so disposing the effect releases the player.
 */
package app.player;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.media3.common.Player;

public final class PlayerDisposable implements DisposableEffectResult {
    public final Player player;

    public PlayerDisposable(Player player) {
        this.player = player;
    }

    /**
     * Compose calls this when the effect leaves composition or its keys change, and the player
     * cannot be used after release.
     */
    @Override
    public void dispose() {
        player.release();
    }
}
