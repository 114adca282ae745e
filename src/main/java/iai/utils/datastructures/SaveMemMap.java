package iai.utils.datastructures;

import java.util.HashMap;

/**
 * The map the dictionary keeps its entries in.
 */
public class SaveMemMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;

}
