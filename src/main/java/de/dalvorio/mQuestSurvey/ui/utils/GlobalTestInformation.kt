/*
 * Reports whether Espresso or JUnit classes are on the classpath. Each check sits in its own lazy,
 * so each class lookup runs at most once per process. The companion getters expose the cached
 * results.
 */
package de.dalvorio.mQuestSurvey.ui.utils

class GlobalTestInformation {
    companion object {
        private val espressoTestRunningLazy =
            lazy {
                // Only whether the class exists matters here; ClassNotFoundException means the
                // library is absent, so the result is false.
                try {
                    Class.forName("androidx.test.espresso.Espresso")
                    true
                } catch (e: ClassNotFoundException) {
                    false
                }
            }

        private val unitTestsRunningLazy =
            lazy {
                try {
                    Class.forName("org.junit.Test")
                    true
                } catch (e: ClassNotFoundException) {
                    false
                }
            }

        val isEspressoTestRunning: Boolean
            get() = espressoTestRunningLazy.value

        val areUnitTestsRunning: Boolean
            get() = unitTestsRunningLazy.value
    }
}
