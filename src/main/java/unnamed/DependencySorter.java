/*
 * Orders a list of elements using a graph built from the constructor's list. resolveOrder sorts
 * the input with el9 and collects the dependencies of the elements it meets. It removes every
 * collected element and sorts the rest with dl9. The list passed in is changed in place and
 * returned.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class DependencySorter {
    public zk9 graph;

    {
        this.graph = null;
    }

    public DependencySorter(List<cl9> defaultOverlayList) {
        this.graph = new zk9(defaultOverlayList);
    }

    public List<cl9> getDependencies(cl9 normal) {
        return this.graph.g(normal);
    }

    public List<cl9> resolveOrder(List<cl9> resolutionResult) {
        Collections.sort(resolutionResult, new el9());
        TreeSet<cl9> unresolvedChain = new TreeSet<cl9>();

        for (cl9 chain : resolutionResult) {

            // An element that is already collected is skipped, so its own dependencies are not
            // added.
            if (unresolvedChain.contains(chain)) continue;
            unresolvedChain.addAll(this.getDependencies(chain));
        }
        for (cl9 chain : unresolvedChain) {
            resolutionResult.remove(chain);
        }
        Collections.sort(resolutionResult, new dl9());
        return resolutionResult;
    }
}
