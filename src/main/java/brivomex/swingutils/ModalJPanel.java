/*
 * Panel that disables a set of components and repaints them on itself as translucent snapshots.
 * The constructor's map pairs each component with an offset. Each component tree whose root is a
 * Container is disabled, and paintComponent prints every entry at its bounds shifted by that
 * offset, at 70% opacity. With a null map nothing is drawn or disabled.
 */
package brivomex.swingutils;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.swing.JPanel;

public class ModalJPanel extends JPanel {
	LinkedHashMap<Component, Point> drawComponents;

	public ModalJPanel(LinkedHashMap<Component, Point> drawComponents) {
		setLayout(new GridBagLayout());
		// The map is kept as given, so later changes to it affect painting; its insertion order
		// decides which snapshot paints over another.
		this.drawComponents = drawComponents;
		setChildrenEnabled(false);
		// swallows mouse events so they don't reach the components underneath
		addMouseListener(new MouseAdapter() {
		});
	}

	public ModalJPanel() {
		this(null);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (drawComponents != null) {
			Graphics2D g2d = (Graphics2D) g;
			Composite oldComposite = g2d.getComposite();
			AlphaComposite newComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f);
			g2d.setComposite(newComposite);

			Set<Component> keys = drawComponents.keySet();
			for (Component component : keys) {
				Point point = drawComponents.get(component);
				Rectangle r = component.getBounds();
				// Example: bounds at (20, 30) with point (10, 5) draws at (30, 35); the reverse
				// translate restores the origin for the next entry.
				g2d.translate(r.x + point.x, r.y + point.y);
				component.print(g2d);
				g2d.translate(-r.x - point.x, -r.y - point.y);
			}
			g2d.setComposite(oldComposite);
		}
	}

	public void setChildrenEnabled(boolean enable) {
		if (drawComponents == null) {
			return;
		}
		Set<Component> keys = drawComponents.keySet();
		for (Component component : keys) {
			// Only keys that are Containers change state; a plain Component key is left as it is.
			if (component instanceof Container) {
				setEnabledRecursive((Container) component, enable);
			}
		}
	}

	private void setEnabledRecursive(Component c, boolean enable) {
		if (c instanceof Container) {
			Component[] components = ((Container) c).getComponents();
			for (Component component : components) {
				setEnabledRecursive(component, enable);
			}
		}
		c.setEnabled(enable);
	}
}
