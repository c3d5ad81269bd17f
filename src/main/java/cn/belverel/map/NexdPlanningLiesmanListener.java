/*
 * Callbacks for a route planning request: it started, it succeeded with a PlanningLiesmanData
 * result, or it failed with an error code.
 */
package cn.belverel.map;

import cn.belverel.map.rendering.PlanningLiesmanData;

public interface NexdPlanningLiesmanListener {
    void onPlanningLiesmanStarting();

    void onPlanningLiesmanSuccess(PlanningLiesmanData planningLiesmanData);

    void onPlanningLiesmanFailed(String errorCode);
}
