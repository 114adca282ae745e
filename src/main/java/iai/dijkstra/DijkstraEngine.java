/*
 * Computes shortest routes over a directed weighted graph whose edges carry a comparable
 * annotation, and returns the annotations met along the cheapest route. addEdge creates nodes on
 * demand in id2node and attaches outgoing edges. findShortestPath resets every node through init,
 * then calcPath repeatedly removes the closest node from a distance-ordered TreeSet and relaxes
 * its outgoing edges. The route is read back by following predecessor edges from the destination.
 * Node state and the queue belong to the engine, so each search overwrites the results of the one
 * before it.
 */
package iai.dijkstra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class DijkstraEngine<E extends Comparable<E>> {
	private class Edge implements Comparable<Edge> {
		
		private final Node start;
		private final double distance;
		private final E anno;
		private final Node end;
		
		private Edge(Node start, double weight,  E edgeData, Node end) {
			this.start = start;
			this.distance = weight;
			this.end = end;
			this.anno = edgeData;
		}
		
		/**
		 * Edges are ordered by annotation alone, so in a node's nextNeighbors TreeSet a second
		 * edge with an equal annotation counts as a duplicate and is not added, even if it has
		 * another end or weight.
		 */
		@Override public int compareTo(Edge other) {
			return anno.compareTo(other.anno);
		}
		
		@Override public String toString() {
			return new StringBuilder().append(getStart().nodeId).append("-").append(anno.toString()).append("-").append(getEnd().nodeId).toString();
		}

		private E getAnnotation() {
			return anno;
		}

		private double getDistance() {
			return distance;
		}

		private Node getEnd() {
			return end;
		}

		private Node getStart() {
			return start;
		}
	}
	
	private class Node implements Comparable<Node>, Iterable<Edge> {
	
		private final int nodeId;


		
		/**
		 * Set once a node's distance is final; relaxNeighbors skips settled nodes.
		 */
		private boolean settled;
		
		/**
		 * MAX_VALUE marks a node not yet reached; any real path length compares lower and replaces
		 * it.
		 */
		private double shortestDistance = Double.MAX_VALUE;
		
		private final SortedSet<Edge> nextNeighbors = new TreeSet<Edge>();
		
		private Edge predecessorEdge;
			
		private Node(int nodeId) {
			this.nodeId = nodeId;
		}

		@Override public int compareTo(Node other) {
			return new Integer(nodeId).compareTo(other.nodeId);
		}
		@Override public Iterator<Edge> iterator() {
			return nextNeighbors.iterator();
		}
		@Override public String toString() {
			return new StringBuilder()
				.append(nodeId)
			.toString();
		}

		private void addNeighbour(Node neighbour, E edgeData, double distance) {
			nextNeighbors.add(new Edge(this, distance, edgeData, neighbour));
		}

		/**
		 * Walks predecessor edges back to the start, whose predecessorEdge is null, then reverses
		 * the list so the annotations come out in travel order. An unreached destination, or one
		 * equal to the start, gives an empty list.
		 */
		private List<E> getPathAnnotation() {
			List<E> output = new ArrayList<E>();
			Edge pred = predecessorEdge;
			while (pred != null) {
				output.add(pred.getAnnotation());
				pred = pred.getStart().predecessorEdge;
			}
			Collections.reverse(output);
			return output;
		}

		private double getShortestDistance() {
			return shortestDistance;
		}

		private boolean isSettled() {
			return settled;
		}

		private void setPredecessor(Edge predecessor) {
			this.predecessorEdge = predecessor;
		}

		private void setSettled() {
			this.settled = true;
		}

		private void setShortestDistance(double distance) {
			this.shortestDistance = distance;
		}
		
	}

	private final Comparator<Node> shortestDistanceComparator = new Comparator<Node>() {

		// Ties on distance are broken by nodeId so that distinct nodes at equal distance can both
		// sit in the TreeSet; for example, nodes 3 and 5 both at 2.0 order as 3 before 5 instead
		// of comparing equal, where one of them would be dropped.
		@Override public int compare(Node left, Node right) {
			double result = left.getShortestDistance() - right.getShortestDistance(); 
			return result == 0 ? left.compareTo(right) : result < 0 ? -1 : 1;
		}
		
	};

	private final Map<Integer, Node> id2node = new HashMap<Integer, Node>();

	private final TreeSet<Node> unsettledNodes = new TreeSet<Node>(shortestDistanceComparator);


	public void addEdge(int startId, E edgeAnnotation, int endId, double distance) {
		addNode(startId);
		addNode(endId);
		
		id2node.get(startId).addNeighbour(id2node.get(endId), edgeAnnotation, distance);
	}

	/**
	 * Throws IllegalArgumentException when either id never appeared in addEdge.
	 */
	public List<E> findShortestPath(int startId, int destId) {
		Node start = id2node.get(startId);
		Node destination = id2node.get(destId);
		
		if (start == null || destination == null) {
			throw new IllegalArgumentException("Unknown Id!");
		}
		
		init(start);
		calcPath(destination);
		
		return destination.getPathAnnotation();
	}
	
	private void addNode(int nodeId) {
		if (!id2node.containsKey(nodeId)) id2node.put(nodeId, new Node(nodeId));		
	}
	
	/**
	 * Stops once the destination leaves the queue, since its distance is then final; the
	 * destination is not marked settled. If the queue empties first, the destination was
	 * unreachable and keeps no predecessor.
	 */
	private void calcPath(Node destination) {
		while (!unsettledNodes.isEmpty()) {
			Node u = unsettledNodes.first();
			unsettledNodes.remove(u);
			if (u == destination) break;
			u.setSettled();
			relaxNeighbors(u);
		}
	}

	private void init(Node start) {
		// State from the previous search stays on the nodes, so every node must be reset before a
		// new search.
		unsettledNodes.clear();
		for (Node node : id2node.values()) {
			node.settled = false;
			node.shortestDistance = Double.MAX_VALUE;
			node.predecessorEdge = null;
		}
		start.setShortestDistance(0);
		unsettledNodes.add(start);
	}

	private void relaxNeighbors(Node start) {
		for (Edge nextNeighbor : start) {
			Node neighborEnd = nextNeighbor.getEnd();
			if (neighborEnd.isSettled()) continue;
			
			// Candidate length through this edge; for example, start at 2.0 plus weight 1.5 gives
			// 3.5, which replaces the neighbour's distance only if it is lower.
			double shortDist = start.getShortestDistance() + nextNeighbor.getDistance();
			if (shortDist < neighborEnd.getShortestDistance()) {
				setShortestDistance(neighborEnd, shortDist);
				neighborEnd.setPredecessor(nextNeighbor);
			}
		}	
	}

	private void setShortestDistance(Node node, double distance) {
		// The node must leave the TreeSet before its distance changes and re-enter afterwards,
		// because the set locates entries by that distance. For a node reached for the first time
		// the removal finds nothing, and the add enqueues it.
		unsettledNodes.remove(node);
		node.setShortestDistance(distance);
		unsettledNodes.add(node);
	}
		
}
