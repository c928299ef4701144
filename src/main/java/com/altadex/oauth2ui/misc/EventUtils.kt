/*
 * Maps numeric ids to small event objects, each a class implementing Event with a fixed ID
 * constant and a mutable value. getEvent is the entry point: it picks the class by id and passes
 * the value only to the classes whose constructors receive it in the when.
 */
package com.altadex.oauth2ui.misc

object EventUtils {
    /**
     * Every event exposes a constant id from its companion and a value that callers may change
     * after creation.
     */
    interface Event {
        val id: Int
        var value: Int?
    }

    /**
     * The return type is Any since unmatched ids yield the EventUtils object itself rather than an
     * Event. Only Event3, Event4 and EventNoAction receive value: getEvent(3, 5) gives an Event3
     * with value 5, while getEvent(2, 5) gives an Event2 with value null.
     */
    fun getEvent(id: Int, value: Int): Any {
        return when (id) {
            Event1.ID -> Event1()
            Event2.ID -> Event2()
            Event3.ID -> Event3(value)
            Event4.ID -> Event4(value)
            Event5.ID -> Event5()
            Event7.ID -> Event7()
            EventNoAction.ID -> EventNoAction(value)
            Event9.ID -> Event9()
            Event10.ID -> Event10()
            Event11.ID -> Event11()
            Event12.ID -> Event12()
            else -> EventUtils
        }
    }

    /**
     * Takes no constructor value, so its value starts at 0 rather than null.
     */
    class Event1: Event {
        companion object {
            const val ID = 1
        }

        override val id: Int
            get() = ID

        override var value: Int? = 0
    }

    /**
     * The id is fixed by ID; the value is null when no argument is passed, as getEvent does for
     * this class.
     */
    class Event2(event: Int? = null): Event {
        companion object {
            const val ID = 2
        }

        override val id: Int
            get() = ID

        override var value: Int? = event
    }

    class Event3(event: Int? = null): Event {
        companion object {
            const val ID = 3
        }

        override val id: Int
            get() = ID

        override var value: Int? = event
    }

    class Event4(event: Int? = null): Event {
        companion object {
            const val ID = 4
        }

        override val id: Int
            get() = ID

        override var value: Int? = event
    }

    class Event5(event: Int? = null): Event {
        companion object {
            const val ID = 5
        }

        override val id: Int
            get() = ID

        override var value: Int? = event
    }

    class Event6(event: Int? = null): Event {
        companion object {
            const val ID = 6
        }

        override val id: Int
            get() = ID

        override var value: Int? = event
    }

    class Event7(event: Int? = null): Event {
        companion object {
            const val ID = 7
        }

        override val id: Int
            get() = ID

        override var value: Int? = event
    }

    /**
     * Carries id 8, between Event7 and Event9 in the numbering.
     */
    class EventNoAction(event: Int? = null): Event {
        companion object {
            const val ID = 8
        }

        override val id: Int
            get() = ID

        override var value: Int? = event
    }

    class Event9(event: Int? = null): Event {
        companion object {
            const val ID = 9
        }

        override val id: Int
            get() = ID

        override var value: Int? = event
    }

    class Event10(event: Int? = null): Event {
        companion object {
            const val ID = 10
        }

        override val id: Int
            get() = ID

        override var value: Int? = event
    }

    class Event11(event: Int? = null): Event {
        companion object {
            const val ID = 11
        }

        override val id: Int
            get() = ID

        override var value: Int? = event
    }

    class Event12(event: Int? = null): Event {
        companion object {
            const val ID = 12
        }

        override val id: Int
            get() = ID

        override var value: Int? = event
    }

    class Event13(event: Int? = null): Event {
        companion object {
            const val ID = 13
        }

        override val id: Int
            get() = ID

        override var value: Int? = event
    }
}
