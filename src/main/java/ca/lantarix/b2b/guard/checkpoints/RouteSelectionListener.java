/*
 * Callbacks for when a route id is chosen or the route choice is cleared.
 */
package ca.lantarix.b2b.guard.checkpoints;

public interface RouteSelectionListener
{
    void onRouteSelected(long routeId);
    void onRouteCleared();
}
