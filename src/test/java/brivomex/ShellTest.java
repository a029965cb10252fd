/*
 * Opens each of the program's smaller dialogs on the event thread, works it through the
 * TestSupport helpers as a user would, and checks what it shows and the state it leaves behind.
 * The switch-company dialog is checked for its tiles, logos, which company is active, and the
 * switch itself. The About dialog is checked for its trial text and a refused key, and the tips
 * dialog for rotation and the saved show-tips setting. The language demo is checked for its labels
 * in three languages, and the error dialog for its stack trace. Every test keeps the dialog it
 * works on in the shared one-element array.
 */
package brivomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

import brivomex.frames.BundleTest;
import brivomex.frames.JDialogAbout;
import brivomex.frames.JDialogError;
import brivomex.frames.JDialogSwitchCompany;
import brivomex.frames.JDialogTips;
import brivomex.swingutils.JPanelFirma;

/** Switch company, About, Tips, the language demo and the error dialog. */
public class ShellTest extends TestSupport {

	/**
	 * A one-element array, because the anonymous Runnables can assign an element but not a local;
	 * JUnit makes a new instance for each test, so nothing carries across tests.
	 */
	private final JDialog[] dialog = new JDialog[1];

	@Test
	public void switchDialogShowsTheCompaniesAndOpensTheChosenOne() throws Exception {
		Company first = newCompany("Shell First");
		// the company form's edit saves a details row naming the logo, copied to the company's logos folder
		Common.companyDetails.setLogo("logo.png");
		Common.companyDetails.setId(0);
		Common.companyDetails.create();
		// A blank 40 by 20 PNG is written under the name the details row holds before the second
		// company is made, so only the first company's tile has a logo to show.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", new File(Common.logosDir + "logo.png"));
		Company second = newCompany("Shell Second");
		// Added to the shared list for the dialog to show, and removed again in finally so later
		// tests do not see them.
		Common.companies.add(first);
		Common.companies.add(second);
		try {
			edt(new Runnable() {
				public void run() {
					dialog[0] = new JDialogSwitchCompany(Common.mainFrame, true);
				}
			});
			showLater(dialog[0]);
			// Each tile's select button is named selectFirma plus the company name, and its parent
			// is the tile.
			JPanelFirma firstTile = (JPanelFirma) find(dialog[0], "selectFirmaShell First").getParent();
			JPanelFirma secondTile = (JPanelFirma) find(dialog[0], "selectFirmaShell Second").getParent();
			assertNotNull(firstTile.getLogoLabel().getIcon());
			assertEquals(new Dimension(56, 48), secondTile.getLogoLabel().getPreferredSize()); // the "no logo" image at its size
			assertFalse(firstTile.getFirma().isActive());
			// The second company, made last, is the active one before the switch.
			assertTrue(secondTile.getFirma().isActive());

			// clickLater, because choosing the tile brings up the Information dialog waited for
			// next.
			clickLater(firstTile.getButton());
			JDialog trial = waitForDialog("Information");
			click(find(trial, "bContinue"));
			// Continuing closes the switch dialog and opens the chosen company, so both the
			// selection and the loaded details now name the first one.
			assertFalse(dialog[0].isShowing());
			assertEquals("Shell First", Common.getSelectedCompany().getName());
			assertEquals("Shell First", Common.companyDetails.getName());
		} finally {
			Common.companies.remove(first);
			Common.companies.remove(second);
		}
	}

	@Test
	public void aboutShowsTheTrialAndRefusesAWrongKey() throws Exception {
		newCompany("Shell About");
		edt(new Runnable() {
			public void run() {
				dialog[0] = new JDialogAbout(Common.mainFrame, true, Common.getSelectedCompany(), Common.connection);
			}
		});
		showLater(dialog[0]);
		// A new company is on trial, which the licence text states.
		assertTrue(((JEditorPane) find(dialog[0], "tpLicense")).getText().contains("30 days"));

		final JTextField key = find(dialog[0], "tfLicenseKey");
		edt(new Runnable() {
			public void run() {
				key.setText("ABCDE12345");
				// setText fires no key events, so a key release is dispatched by hand to reach any
				// key listener on the field.
				key.dispatchEvent(new KeyEvent(key, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_5, '5'));
			}
		});
		clickLater(button(dialog[0], "Activate"));
		String refusal = answerMessage("OK");
		assertTrue(refusal.contains("not correct"));
		// The refusal is a single line of text.
		assertFalse(refusal.contains("\n"));
		assertTrue(dialog[0].isShowing());
		// A wrong key leaves the dialog open and the company's licence status at 1.
		assertEquals(1, Common.getLicenseStatus(Common.connection, "Shell About"));
		edt(new Runnable() {
			public void run() {
				dialog[0].dispose();
			}
		});
	}

	@Test
	public void tipsRotateAndTheBoxKeepsTheSetting() throws Exception {
		newCompany("Shell Tips");
		edt(new Runnable() {
			public void run() {
				dialog[0] = new JDialogTips(Common.mainFrame, true);
			}
		});
		showLater(dialog[0]);
		JEditorPane tip = find(dialog[0], "tpTip");
		String firstTip = tip.getText();
		click(button(dialog[0], "Another Tip"));
		assertFalse(firstTip.equals(tip.getText()));

		JCheckBox showTips = find(dialog[0], "cbShowTips");
		assertTrue(showTips.isSelected());
		// Unticking shows a message box, which the next line answers.
		clickLater(showTips);
		answerMessage("OK");
		edt(new Runnable() {
			public void run() {
				// the box writes the setting once its message is closed
			}
		});
		assertEquals("false", Common.config.getValue("tips"));
		edt(new Runnable() {
			public void run() {
				dialog[0].dispose();
				// A fresh tips dialog reads the saved setting, so its box starts unticked.
				dialog[0] = new JDialogTips(Common.mainFrame, true);
			}
		});
		assertFalse(((JCheckBox) find(dialog[0], "cbShowTips")).isSelected());
	}

	@Test
	public void bundleDemoRelabelsInEachLanguage() throws Exception {
		edt(new Runnable() {
			public void run() {
				dialog[0] = new BundleTest(null, false);
			}
		});
		final JComboBox language = find(dialog[0], "climba");
		// One row per combo index, each holding the user, password and language labels in that
		// order.
		String[][] expected = { { "User", "Password", "Language" }, { "Utilizator", "Parol\u0103", "Limb\u0103" },
				{ "Utilisateur", "Mot de passe", "Langue" } };
		for (int i = 0; i < expected.length; i++) {
			final int index = i;
			edt(new Runnable() {
				public void run() {
					// Selecting an entry relabels the dialog, and the labels are read right after
					// the selection.
					language.setSelectedIndex(index);
				}
			});
			assertEquals(expected[i][0], ((JLabel) find(dialog[0], "juser")).getText());
			assertEquals(expected[i][1], ((JLabel) find(dialog[0], "jparola")).getText());
			assertEquals(expected[i][2], ((JLabel) find(dialog[0], "jlimba")).getText());
		}
	}

	@Test
	public void errorDetailsHoldTheTrace() throws Exception {
		edt(new Runnable() {
			public void run() {
				dialog[0] = new JDialogError(Common.mainFrame, new IllegalStateException("cannot read the template"));
			}
		});
		showLater(dialog[0]);
		// The details pane shows only after Show Error is clicked.
		click(button(dialog[0], "Show Error"));
		JEditorPane details = find(dialog[0], "tpDetails");
		assertTrue(details.isShowing());
		assertTrue(details.getText().contains("java.lang.IllegalStateException: cannot read the template"));
		// The exception was created in this test, so its trace has a frame from this class.
		assertTrue(details.getText().contains("at brivomex.ShellTest"));
		click(button(dialog[0], "Cancel"));
		// Cancel closes the dialog.
		assertFalse(dialog[0].isShowing());
	}
}
