package app.ids

abstract class IdSets {

    companion object {
        private const val version = 1
        /**
         * Read-only set of two ids, reachable as IdSets.ids without an instance.
         */
        val ids = setOf<Int>(
                7,
                20
        )
    }

}
