/*
 * Immutable value pairing a ConnectionType with an AppState. Its toString, hashCode and equals all
 * work from those two fields, so two instances are equal exactly when both fields match.
 */
package app.state;

import app.Strings;
import io.tormera.sdk.internal.monitor.AppStateMonitor.AppState;

public final class BreathState {

    public final ConnectionType connectionType;
    public final AppState appState;

    public BreathState(ConnectionType type, AppState appState) {
        this.connectionType = type;
        this.appState = appState;
    }

    public String toString() {
        // A WIFI state prints as BreathState(connectionType=WIFI, appState=...), followed by the
        // app state's own text.
        StringBuilder sb = Strings.startBuilder("BreathState(connectionType=");
        sb.append(connectionType);
        sb.append(", appState=");
        sb.append(appState);
        sb.append(')');
        return sb.toString();
    }

    public int hashCode() {
        // A null field hashes as 0, so a state with both fields null hashes to 0 * 31 + 0 = 0.
        int ct = (connectionType == null) ? 0 : connectionType.hashCode();
        return ct * 31 + (appState == null ? 0 : appState.hashCode());
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof BreathState)) {
            return false;
        }
        BreathState other = (BreathState) obj;
        // Both fields are compared with == (identity), which for the enum field is the same as
        // value equality.
        if (connectionType != other.connectionType) {
            return false;
        }
        return appState == other.appState;
    }
}
