/*
 * Checks the auto-craft watchdog's pure decision function and its system-property parsing, and the
 * slow-plan reports of the planning watchdog. The planning watchdog keeps static thresholds and a
 * reporter, so tests route reports into a list, and an after-each hook restores the default
 * thresholds and logging. Reports are filtered by plan name, so messages about other plans leave
 * the counts alone.
 */
package vallaria.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallaria.VallaRia;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import vallaria.core.WatchdogConfig.WatchdogState;

/** The auto-craft watchdog's decision and property, and the planning watchdog's reports. */
class WatchdogRulesTest {
    /**
     * The still-running report arrives while the test thread sleeps, so it is added from another
     * thread and the list must accept concurrent adds.
     */
    private final List<String> reports = new CopyOnWriteArrayList<>();

    @AfterEach
    void restore() {
        PlanningWatchdog.resetThresholds();
        PlanningWatchdog.setReporter(msg -> VallaRia.LOGGER.warn(msg));
    }

    @Test
    void decisionChecksDisabledThenArmedThenResetThenThreshold() {
        // The checks run in a fixed order: a limit of zero or less is DISABLED, a false first flag
        // is DISARMED, a true third flag is RESET_ACTIVITY, and only then is the count compared
        // with the limit, 19 WAITING and 20 CANCEL.
        assertEquals(WatchdogState.DISABLED, WatchdogConfig.decideAction(true, 99, true, 0));
        assertEquals(WatchdogState.DISABLED, WatchdogConfig.decideAction(true, 99, false, -1));
        assertEquals(WatchdogState.DISARMED, WatchdogConfig.decideAction(false, 99, true, 20));
        assertEquals(WatchdogState.RESET_ACTIVITY, WatchdogConfig.decideAction(true, 99, true, 20));
        assertEquals(WatchdogState.WAITING, WatchdogConfig.decideAction(true, 19, false, 20));
        assertEquals(WatchdogState.CANCEL, WatchdogConfig.decideAction(true, 20, false, 20));
    }

    @Test
    void ticksPropertyIsTrimmedAndFallsBackToDisabled() {
        // The property is global to the JVM, so its old value is saved and put back in the finally
        // block.
        String before = System.getProperty(WatchdogConfig.TICKS_PROPERTY);
        try {
            // Surrounding spaces are trimmed; text, an empty value and a number past the long
            // range read as 0; -5 parses, but as a non-positive value it leaves the watchdog off.
            String[][] cases = {{" 20 ", "20"}, {"abc", "0"}, {"", "0"}, {"99999999999999999999", "0"}, {"-5", "-5"}};
            for (String[] c : cases) {
                System.setProperty(WatchdogConfig.TICKS_PROPERTY, c[0]);
                assertEquals(Long.parseLong(c[1]), WatchdogConfig.readTicksProperty(), c[0]);
                assertEquals(Long.parseLong(c[1]) > 0, WatchdogConfig.isEnabled(), c[0]);
            }
            System.clearProperty(WatchdogConfig.TICKS_PROPERTY);
            // An absent property gives the default, unlike an unparseable one, which gives 0.
            assertEquals(WatchdogConfig.DEFAULT_TICKS, WatchdogConfig.readTicksProperty());
        } finally {
            if (before == null) {
                System.clearProperty(WatchdogConfig.TICKS_PROPERTY);
            } else {
                System.setProperty(WatchdogConfig.TICKS_PROPERTY, before);
            }
        }
    }

    private List<String> about(String plan) {
        return reports.stream().filter(r -> r.contains(plan)).toList();
    }

    @Test
    void slowPlansAreReportedAndFastOnesAreNot() {
        PlanningWatchdog.setReporter(reports::add);
        // With both thresholds far above the run time, a plan that ends at once produces no
        // report.
        PlanningWatchdog.setThresholds(60_000, 60_000);
        PlanningWatchdog.beginPlanning("fast plan");
        assertTrue(PlanningWatchdog.hasActivePlanning());
        PlanningWatchdog.endPlanning();
        assertEquals(List.of(), about("fast plan"));
        // A zero first threshold reports every plan when it ends.
        PlanningWatchdog.setThresholds(0, 60_000);
        PlanningWatchdog.beginPlanning("slow plan");
        PlanningWatchdog.endPlanning();
        List<String> slow = about("slow plan");
        assertEquals(1, slow.size());
        assertTrue(slow.get(0).startsWith("SLOW planning completed after "), slow.get(0));
    }

    @Test
    void stillRunningPlanIsReportedWithItsThreadsStack() throws InterruptedException {
        PlanningWatchdog.setReporter(reports::add);
        PlanningWatchdog.setThresholds(50, 60_000);
        PlanningWatchdog.beginPlanning("long plan");
        try {
            // Polls up to 100 times at 20 ms, about two seconds, for the still-running report.
            for (int i = 0; i < 100 && about("long plan").isEmpty(); i++) {
                Thread.sleep(20);
            }
        } finally {
            // Ending in the finally block keeps an active plan from leaking into later tests.
            PlanningWatchdog.endPlanning();
        }
        List<String> reported = about("long plan");
        // Exactly two reports come out: one while running and one on completion.
        assertEquals(2, reported.size(), reported.toString());
        String running = reported.get(0);
        assertTrue(running.startsWith("SLOW planning still running after "), running);
        // The running report names the planning thread and includes a frame of this test method,
        // so the planner thread's stack is captured while it sleeps.
        assertTrue(running.contains("thread '" + Thread.currentThread().getName() + "'"), running);
        assertTrue(running.contains(WatchdogRulesTest.class.getName() + ".stillRunningPlanIsReportedWithItsThreadsStack"), running);
        assertTrue(reported.get(1).startsWith("SLOW planning completed after "));
    }
}
