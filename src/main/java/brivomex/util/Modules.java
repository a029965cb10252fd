package brivomex.util;

/**
 * The licensed modules, as a bit mask.
 */
public class Modules {

	private int modules;

	public Modules() {
		// No argument gives an empty mask, 0, with no bit set.
		this(0);
	}

	public Modules(int modules) {
		this.modules = modules;
	}

	public int getModules() {
		return modules;
	}
}
