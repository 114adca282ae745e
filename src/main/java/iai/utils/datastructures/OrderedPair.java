package iai.utils.datastructures;

/**
 * A pair of two values, equal to another pair when both values are equal.
 */
public class OrderedPair<A, B> {

	public final A first;
	public final B second;

	public OrderedPair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof OrderedPair))
			return false;
		OrderedPair<?, ?> other = (OrderedPair<?, ?>) o;
		return java.util.Objects.equals(first, other.first)
				&& java.util.Objects.equals(second, other.second);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(first, second);
	}

}
