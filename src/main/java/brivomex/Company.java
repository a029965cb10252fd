/*
 * Holds one entry of the company list (name, folder path, logo path, active flag, licence days,
 * modules and client limit), all taken by the constructor as given and without checks; after that
 * only the name can change, through setName.
 */
package brivomex;

import brivomex.util.Modules;

/**
 * A company of the company list: its name, folder and logo.
 */
public class Company {

	private String	name;
	private String	path;
	private String	logoPath;
	private boolean	active;
	private int		licenseDays;
	private Modules	modules;
	private int		maxClients;

	public Company(String name, String path, String logoPath, boolean active, int licenseDays, Modules modules, int maxClients) {
		this.name = name;
		this.path = path;
		this.logoPath = logoPath;
		this.active = active;
		this.licenseDays = licenseDays;
		this.modules = modules;
		this.maxClients = maxClients;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogoPath() {
		return logoPath;
	}

	public boolean isActive() {
		return active;
	}
}
