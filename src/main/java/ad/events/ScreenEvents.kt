/*
 * Named analytics events with string parameters, grouped by where they are logged. Each shared
 * instance is a ready value, and the mappers build events from runtime input.
 */
package ad.events

import io.tormera.sdk.PlaybackEvent

/**
 * A named analytics event with its parameters.
 */
data class ScreenEvents(val name: String, val params: Map<String, String>) {
    object ErrorEvents {
        object ErrorEventMapper {
            /**
             * Wraps a message as an "error" event with one message parameter.
             */
            fun map(eventMessage: String) = ScreenEvents("error", mapOf("message" to eventMessage))
        }
    }

    object PlaybackEvents {
        val shown = ScreenEvents("shown", emptyMap())
        val complete = ScreenEvents("complete", emptyMap())
        val mapper = Mapper

        object Mapper {
            /**
             * The event name is the PlaybackEvent's name in lowercase, so a name of SHOWN becomes
             * "shown", with no parameters.
             */
            fun map(event: PlaybackEvent) = ScreenEvents(event.name.lowercase(), emptyMap())
        }
    }

    object Screen {
        val CLAIM_REWARD = ScreenEvents("claim_reward", emptyMap())
    }

    object Placement {
        val APP_SHEET = ScreenEvents("app_sheet", emptyMap())
    }

    companion object {
        val REWARD_SCREEN = ScreenEvents("reward_screen", emptyMap())
        val CLOSE_SCREEN = ScreenEvents("close_screen", emptyMap())
    }
}
