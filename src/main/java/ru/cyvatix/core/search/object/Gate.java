/*
 * Getter-only holder of a gate's label, looked up by gate id in gatesInfo.
 */
package ru.cyvatix.core.search.object;

public class Gate {
	private String label;

	public String getLabel() {
		return label;
	}
}
