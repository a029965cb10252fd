/*
 * Builds a card for one company: the logo on the left spans two rows, and the name sits above a
 * Select button on the right. The two-argument constructor fills the card from a Company and
 * registers the caller's listener on the button. loadLogo reads, size-checks and scales the logo
 * into logoLabel, and a bundled no-logo image is loaded when the company's own logo cannot be
 * used. The border colour marks whether the company is active, and main opens the company-switch
 * dialog for a standalone run.
 */
package brivomex.swingutils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import brivomex.Common;
import brivomex.Company;
import brivomex.frames.JDialogSwitchCompany;
import brivomex.xmlrpc.Client;

/**
 *
 * Shows a company's name and logo, with a button for selecting it.
 */
public class JPanelFirma extends JPanel {

	/**
	 * Stays null with the no-argument constructor, so getFirma then returns null.
	 */
	Company company=null;
	public JButton selectButton;
	private JLabel logoLabel;
	private JPanel logoPanel;
    private JTextArea nameArea;

	public JPanelFirma() {
		buildUi();
	}

	/**
	 * f must be non-null. buildUi runs first because every field is created there.
	 */
	public JPanelFirma(Company f, ActionListener al) {
		buildUi();
		company = f;
		nameArea.setText(f.getName());
		selectButton.addActionListener(al);
		// The name includes the company name, so each card's button can be told apart by name.
		selectButton.setName("selectFirma"+f.getName());

		Object buf=null;

		// Only a non-null, non-empty path is tried. Any null result from loadLogo (failed read, no
		// matching reader or oversized image) falls through to the no-logo image.
		if( f.getLogoPath() != null ) {
			if( !"".equals(f.getLogoPath() )) {
				buf = loadLogo(getLogoLabel(), new File(f.getLogoPath()) );
			}
		}
		if( buf == null) {
			loadLogo(getLogoLabel(), new File("./images/dialogs/img_firma_no_logo.png"));
		}
		// The active and inactive border colours come from look-and-feel keys in UIManager.
		if(company.isActive()) {
			setBorder(BorderFactory.createLineBorder(
					UIManager.getColor("TableHeader.background")));
			setToolTipText("active company");
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
				}
			});
		} else {
			setBorder(BorderFactory.createLineBorder(
					UIManager.getColor("Table.oddRowColor")));
		}
	}

	public Company getFirma() {
		return company;
	}

	public JLabel getLogoLabel() {
		return logoLabel;
	}

	public JButton getButton() {
		return selectButton;
	}

	/**
	 * Returns the full-size image when it was shown, or null otherwise. On read errors and
	 * oversized images the label is also cleared to a 100x10 strip, while a file with no matching
	 * image reader leaves the label untouched.
	 */
	private BufferedImage loadLogo(JLabel label, File file ) {

		BufferedImage bufimg = null;
		String imgPath = file.getPath();
		Dimension imageDimension;
		// The bundled no-logo image gets a smaller 56x48 box, and any other file is fitted into
		// 100x100. The check compares path strings, so the same file under another path counts as
		// a logo.
		if (imgPath.equals(new File("./images/dialogs/img_firma_no_logo.png").getPath())) {
			imageDimension = new Dimension(56, 48);
		} else {
			imageDimension = new Dimension(100, 100);
		}

		try {
			// In client mode, a missing file is first fetched through Client.syncFile before
			// reading.
			if (Common.isClient() && !file.exists()) {
				Client.syncFile(file);
			}
			bufimg = ImageIO.read(file);
		} catch (IOException ex) {
			label.setIcon(null);
			label.setPreferredSize(new Dimension(100, 10));
			return null;
		} catch(OutOfMemoryError ome) {
			label.setIcon(null);
			label.setPreferredSize(new Dimension(100, 10));
			return null;
		}
		if(bufimg == null)
			return null;

		// An image is rejected only when both sides exceed 3000. For example, 4000x2000 still
		// passes and is scaled.
		if (bufimg.getWidth() > 3000 && bufimg.getHeight() > 3000) { // not welcome
			label.setIcon(null);
			label.setPreferredSize(new Dimension(100, 10));
			return null;
		}

		// scale the image to fit in dialog
		int width, height;

		// Images wider than 10/6 of their height are fitted by width, the rest by height. A
		// 400x200 image in a 100x100 box gives 240 > 200, so width 100 and height 200/(400/100.0)
		// = 50. A 200x300 image gives 120 < 300, so height 100 and width 200/3.0 truncated to 66.
		if (bufimg.getWidth() * 6 / 10 > bufimg.getHeight()) {
			width = (int) imageDimension.getWidth();
			height = (int) (bufimg.getHeight() / (bufimg.getWidth() / imageDimension.getWidth()));
		} else {
			height = (int) imageDimension.getHeight();
			width = (int) (bufimg.getWidth() / (bufimg.getHeight() / imageDimension.getHeight()));
		}

		ImageIcon scaledIcon = new ImageIcon(bufimg.getScaledInstance(width, height,
			Image.SCALE_DEFAULT));
		// The label's preferred size matches the scaled icon, so the label is laid out at the
		// logo's exact size.
		label.setPreferredSize(new Dimension(width, height));
		label.setIcon(scaledIcon);

		return bufimg;
	}


	/**
	 * Opens the company-switch dialog on the event thread and ends the process when the dialog
	 * window closes.
	 */
	public static void main(String args[]) {
		java.awt.EventQueue.invokeLater(new Runnable() {

			@Override
			public void run() {
				JDialogSwitchCompany dialog = new JDialogSwitchCompany(null, true);
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {

					@Override
					public void windowClosing(java.awt.event.WindowEvent e) {
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}

	private void buildUi() {

		selectButton = new JButton();
        nameArea = new JTextArea();
        logoPanel = new JPanel();
		logoLabel = new JLabel();

		setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
		setMaximumSize(new Dimension(450, 100));
		setLayout(new GridBagLayout());

		selectButton.setIcon(new ImageIcon("./images/buttons/ico_check.png"));
		selectButton.setText("Select");
		selectButton.setName("selectFirma");
		selectButton.setPreferredSize(new Dimension(100, 25));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(10, 10, 5, 10);
		// The button sits in the lower right cell, under the name.
		add(selectButton, gridBagConstraints);

        nameArea.setEditable(false);
        nameArea.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        nameArea.setLineWrap(true);
        nameArea.setRows(2);
        // Placeholder text; the two-argument constructor replaces it with the company name.
        nameArea.setText("SC De Test SRL DOUA RANDURI UNU DOI TREI PATRU\n");
        nameArea.setWrapStyleWord(true);
        nameArea.setBorder(null);
        nameArea.setMaximumSize(new Dimension(200, 200));
        nameArea.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 10, 10, 10);
        add(nameArea, gridBagConstraints);

        logoPanel.setOpaque(false);
        // A 105x105 panel leaves a small margin around the 100x100 logo label.
        logoPanel.setPreferredSize(new Dimension(105, 105));
        logoPanel.setLayout(new BoxLayout(logoPanel, BoxLayout.LINE_AXIS));

        logoLabel.setToolTipText("");
        logoLabel.setMinimumSize(new Dimension(100, 100));
        logoLabel.setPreferredSize(new Dimension(100, 100));
        logoPanel.add(logoLabel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new Insets(0, 10, 0, 10);
        add(logoPanel, gridBagConstraints);
	}
}
