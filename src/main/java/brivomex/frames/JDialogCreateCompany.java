/*
 * Shows a modal form that either creates a new company or edits the current one's details, then
 * saves it. In create mode it sets up a new company database, writes the details and a license
 * record into it, and copies the chosen logo there; in edit mode it saves the details and may
 * rename the company's directory. The constructor builds the widgets, sizes the city and currency
 * suggester popups and fills the fields from an existing record. Save, logo select and remove,
 * city focus loss, add-new-city and window-closing events all work on the shared companyDetails,
 * logoFile and logoName fields. Callers read getCreatedName and getCreatedCompany after the modal
 * dialog returns.
 */
package brivomex.frames;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

import brivomex.Common;
import brivomex.Company;
import brivomex.Messages;
import brivomex.Updates;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Currency;
import brivomex.beans.SBDaoException;
import brivomex.beans.State;
import brivomex.db.DBConnection;
import brivomex.db.SBConnection;
import brivomex.entities.StateEntity;
import brivomex.frames.autosuggesterdata.SBACCities;
import brivomex.frames.autosuggesterdata.SBACCurrency;
import brivomex.swingutils.autosuggesters.AddNewActionListener;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.Modules;
import brivomex.util.Placeholder;
import brivomex.util.SBSwingUtils;
import brivomex.utils.SBDesktop;
import brivomex.xmlrpc.Client;

/**
 * A null companyDetails puts the dialog in create mode; otherwise the same object is changed in
 * place and saved again. The public setters enableBackMode and setCompanyNameEditable change its
 * behaviour before it is shown.
 */
public class JDialogCreateCompany extends JDialog {

    /**
     * Suggestion source for the currency field, built from the same connection that save later
     * uses for lookups.
     */
    SBACCurrency currencyData;
    /**
     * Suggestion source for the city field, whose items carry StateEntity objects holding the
     * state and country.
     */
    SBACCities cityData;
    /**
     * Set only when save creates a brand new company; stays null in edit mode and after a failed
     * save.
     */
    Company createdCompany;
    /**
     * Read by the caller after the dialog closes; save sets it to the typed company name and
     * resets it to an empty string when validation or the currency check fails.
     */
    String createdName;
    /**
     * Bounding box for the logo preview: a wide image is scaled to 190 pixels wide and a tall one
     * to 130 pixels high.
     */
    Dimension thumbnailSize = new Dimension(190, 130);
    public static final String jpegExtension = "jpeg";
    public static final String jpgExtension = "jpg";
    public static final String gifExtension = "gif";
    public static final String tiffExtension = "tiff";
    public static final String tifExtension = "tif";
    public static final String pngExtension = "png";
    /**
     * File picked in the chooser; save copies it to the logo directory only when logoName is also
     * non-empty.
     */
    private File logoFile;
    /**
     * Lower-cased file name stored in the company record and used as the copy target; an empty
     * string means no usable logo.
     */
    private String logoName;
    /**
     * Null until save builds a new record in create mode, and reset to null if that first save
     * fails so a retry starts clean.
     */
    CompanyDetails companyDetails;
    /**
     * Connection to the currently open company's database, used for state and currency lookups and
     * for edit-mode saves.
     */
    SBConnection connection;

    /** Creates new form JDialogCreateCompany */
    public JDialogCreateCompany(java.awt.Frame parent, boolean modal, SBConnection sbConnection, CompanyDetails companyDetails) {
        super(parent, modal);
        this.connection = sbConnection;
        // Both data sources must exist before initComponents, because the suggester fields are
        // built from them there.
        currencyData = new SBACCurrency(sbConnection);
        cityData = new SBACCities(sbConnection);
        initComponents();
        setLocationRelativeTo(parent);
        // On a screen exactly 768 pixels high the popups get fixed heights of 350 and 250;
        // otherwise they scale, e.g. a 1080-high screen gives the city popup 540 and the currency
        // popup (1080 - 300) / 2 = 390.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        //Adjust max sizes for suggesters for 768 display
        if (dim.height == 768) {
            cityField.setMaximumPopupSize(new Dimension(600, 350));
            currencyField.setMaximumPopupSize(new Dimension(600, 250));
        } else {
            cityField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
            currencyField.setMaximumPopupSize(new Dimension(600, (dim.height - 300) / 2));
        }
        // Lets the user add a city that is not in the list yet; AddNewCityListener selects the new
        // city once it has been created.
        cityField.setAddNewActionListener(new AddNewCityListener());
        SBSwingUtils.configureDialog(this);
        this.companyDetails = companyDetails;
        // In create mode the currency field is preset to the US dollar record found by its exact
        // name; a lookup failure is only printed, leaving the field empty.
        if (companyDetails == null) {
            this.setTitle("Add Company Details");
            try {
                Currency dollar = Currency.findByName(sbConnection.connection, "United States dollar");
                currencyField.selectItem(new AutosuggesterItem(dollar.getId(), dollar.getCurrencyName(), dollar.getCurrencySymbol(), dollar), dollar.getCurrencyName());
            } catch (SBDaoException ex) {
                ex.printStackTrace();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        } else {
            this.setTitle("Edit Company Details");
        }
        // Hidden by default; populateFields shows it again only when an existing logo loads.
        removeButton.setVisible(false);
        // Does nothing for a null argument, so create mode keeps the blank fields and the preset
        // currency.
        populateFields(companyDetails);
        SBSwingUtils.configureTextArea(addressArea);
        SBSwingUtils.configureTextArea(detailsArea);
        // Grey hint text for the details area, attached after populateFields has set any existing
        // text.
        new Placeholder("<html><i>Here you can type further details about your company which you wish to appear in your invoice header</i></html>", detailsArea);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Builds the widget tree rootPanel > borderPanel > innerPanel, with the header, the detail
        // grid and the button bar stacked in rows 0 to 2. Field focus runs name, address, city,
        // then zip, state, country, phone, email, website, details, currency, Select, Remove, Save
        // and Cancel, and back to name.
        rootPanel = new JPanel();
        borderPanel = new JPanel();
        innerPanel = new JPanel();
        headerPanel = new JPanel();
        companyDetailsLabel = new JLabel();
        detailsPanel = new JPanel();
        companyNameLabel = new JLabel();
        companyNameField = new JTextField();
        cityPanel = new JPanel();
        zipLabel = new JLabel();
        zipField = new JTextField();
        cityField = new SBACPanelTextField(cityData, false, true);
        addressLabel = new JLabel();
        cityLabel = new JLabel();
        stateLabel = new JLabel();
        countryLabel = new JLabel();
        emailLabel = new JLabel();
        companyPhoneLabel = new JLabel();
        websiteLabel = new JLabel();
        currencyLabel = new JLabel();
        addressScroll = new JScrollPane();
        addressArea = new JTextArea();
        stateField = new JTextField();
        countryField = new JTextField();
        emailField = new JTextField();
        companyPhoneField = new JTextField();
        websiteField = new JTextField();
        currencyField = new SBACPanelTextField(currencyData, false, false);
        logoImageLabel = new JLabel();
        logoPanel = new JPanel();
        selectButton = new JButton();
        removeButton = new JButton();
        logoLabel = new JLabel();
        logoFiller = new Box.Filler(new Dimension(0, 100), new Dimension(0, 100), new Dimension(0, 100));
        additionalDetailsLabel = new JLabel();
        detailsScroll = new JScrollPane();
        detailsArea = new JTextArea();
        buttonsWrapperPanel = new JPanel();
        buttonPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();

        // Closing disposes the dialog unless onWindowClosing has switched the operation to
        // DO_NOTHING_ON_CLOSE in back mode.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Company details");
        setMinimumSize(new java.awt.Dimension(700, 450));
        // Listeners run before the dialog applies its close operation, so onWindowClosing can
        // still change it for the current close.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                onWindowClosing(evt);
            }
        });
        getContentPane().setLayout(new GridBagLayout());

        rootPanel.setBackground(new java.awt.Color(229, 235, 242));
        rootPanel.setLayout(new GridBagLayout());

        borderPanel.setBackground(new java.awt.Color(195, 210, 219));
        borderPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        borderPanel.setLayout(new GridBagLayout());

        innerPanel.setBorder(BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
        innerPanel.setLayout(new GridBagLayout());

        headerPanel.setBackground(new java.awt.Color(253, 253, 253));
        headerPanel.setLayout(new GridBagLayout());

        companyDetailsLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        companyDetailsLabel.setText("Company Details");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        headerPanel.add(companyDetailsLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.01;
        innerPanel.add(headerPanel, gridBagConstraints);

        detailsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new java.awt.Color(203, 209, 213)));
        detailsPanel.setLayout(new GridBagLayout());

        companyNameLabel.setText("Company Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(companyNameLabel, gridBagConstraints);

        companyNameField.setName("tfCompanyName"); // NOI18N
        // Explicit next-focus targets set the tab order, because the grid order of the fields does
        // not match the wanted order.
        companyNameField.setNextFocusableComponent(addressArea);
        companyNameField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(companyNameField, gridBagConstraints);

        cityPanel.setPreferredSize(new java.awt.Dimension(200, 30));
        cityPanel.setLayout(new java.awt.GridBagLayout());

        zipLabel.setText("Zip");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(5, 4, 5, 0);
        cityPanel.add(zipLabel, gridBagConstraints);

        zipField.setName("tfZip"); // NOI18N
        zipField.setNextFocusableComponent(stateField);
        zipField.setPreferredSize(new java.awt.Dimension(50, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(5, 4, 5, 0);
        cityPanel.add(zipField, gridBagConstraints);

        cityField.setName("tfCity"); // NOI18N
        cityField.setPreferredSize(new java.awt.Dimension(122, 20));
        // Leaving the city field copies the selected city's state and country into their text
        // fields.
        cityField.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                fillStateFromCity(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 2);
        cityPanel.add(cityField, gridBagConstraints);

        // City and zip share one sub-panel in row 2 of the details grid, with the city field
        // taking the spare width.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        detailsPanel.add(cityPanel, gridBagConstraints);

        addressLabel.setText("Address");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(addressLabel, gridBagConstraints);

        cityLabel.setText("City");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(cityLabel, gridBagConstraints);

        stateLabel.setText("State");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(stateLabel, gridBagConstraints);

        countryLabel.setText("Country");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(countryLabel, gridBagConstraints);

        emailLabel.setText("Email");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(emailLabel, gridBagConstraints);

        companyPhoneLabel.setText("Company Phone");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(companyPhoneLabel, gridBagConstraints);

        websiteLabel.setText("Website");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(websiteLabel, gridBagConstraints);

        currencyLabel.setText("Currency");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(currencyLabel, gridBagConstraints);

        addressScroll.setBorder(null);
        addressScroll.setPreferredSize(new Dimension(200, 80));

        addressArea.setColumns(17);
        addressArea.setRows(4);
        addressArea.setName("tfAddress"); // NOI18N
        // Focus goes to the inner text field of the city suggester, not to its wrapper panel.
        addressArea.setNextFocusableComponent(cityField.getSbTextField());
        addressScroll.setViewportView(addressArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(addressScroll, gridBagConstraints);

        stateField.setName("tfState"); // NOI18N
        stateField.setNextFocusableComponent(countryField);
        stateField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(stateField, gridBagConstraints);

        countryField.setName("tfCountry"); // NOI18N
        countryField.setNextFocusableComponent(companyPhoneField);
        countryField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(countryField, gridBagConstraints);

        emailField.setName("tfEmail"); // NOI18N
        emailField.setNextFocusableComponent(websiteField);
        emailField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(emailField, gridBagConstraints);

        companyPhoneField.setName("tfCompanyPhone"); // NOI18N
        companyPhoneField.setNextFocusableComponent(emailField);
        companyPhoneField.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        detailsPanel.add(companyPhoneField, gridBagConstraints);

        websiteField.setName("tfWebsite");
        websiteField.setNextFocusableComponent(detailsArea);
        websiteField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        detailsPanel.add(websiteField, gridBagConstraints);

        currencyField.setName("tfCurrency"); // NOI18N
        currencyField.setNextFocusableComponent(selectButton);
        currencyField.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        detailsPanel.add(currencyField, gridBagConstraints);

        // The preview spans rows 3 to 8 of column 3; loadImage later resizes it to the scaled
        // image or collapses it to 100 by 10.
        logoImageLabel.setPreferredSize(new Dimension(155, 85));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridheight = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        detailsPanel.add(logoImageLabel, gridBagConstraints);

        logoPanel.setLayout(new java.awt.GridBagLayout());

        // Icon paths are relative, so they resolve against the process working directory.
        selectButton.setIcon(new javax.swing.ImageIcon("./images/buttons/open.gif")); // NOI18N
        selectButton.setText("Select");
        selectButton.setName("bSelect"); // NOI18N
        selectButton.setNextFocusableComponent(removeButton);
        selectButton.setPreferredSize(new java.awt.Dimension(100, 23));
        selectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chooseLogo(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        logoPanel.add(selectButton, gridBagConstraints);

        removeButton.setIcon(new javax.swing.ImageIcon("./images/buttons/cross-small-enable.png")); // NOI18N
        removeButton.setText("Remove");
        removeButton.setName("bRemove"); // NOI18N
        removeButton.setNextFocusableComponent(saveButton);
        removeButton.setPreferredSize(new java.awt.Dimension(100, 23));
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeLogo(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        logoPanel.add(removeButton, gridBagConstraints);

        logoLabel.setText("Logo");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        logoPanel.add(logoLabel, gridBagConstraints);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        logoPanel.add(logoFiller, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridheight = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
        detailsPanel.add(logoPanel, gridBagConstraints);

        additionalDetailsLabel.setText("Additional Details");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        detailsPanel.add(additionalDetailsLabel, gridBagConstraints);

        detailsScroll.setBorder(null);
        detailsScroll.setPreferredSize(new java.awt.Dimension(200, 80));

        detailsArea.setColumns(17);
        detailsArea.setRows(4);
        detailsArea.setName("tfAddress"); // NOI18N
        detailsArea.setNextFocusableComponent(currencyField.getSbTextField());
        detailsScroll.setViewportView(detailsArea);

        // The currency suggester's inner text field also needs its own next-focus target, since
        // tabbing runs from that inner field.
        currencyField.getSbTextField().setNextFocusableComponent(selectButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        detailsPanel.add(detailsScroll, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.weighty = 0.01;
        innerPanel.add(detailsPanel, gridBagConstraints);

        buttonsWrapperPanel.setBackground(new java.awt.Color(246, 246, 246));
        buttonsWrapperPanel.setLayout(new java.awt.GridBagLayout());

        buttonPanel.setBackground(new java.awt.Color(246, 246, 246));

        saveButton.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_check.png")); // NOI18N
        saveButton.setText("Save");
        saveButton.setName("bSave"); // NOI18N
        saveButton.setNextFocusableComponent(cancelButton);
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                save(evt);
            }
        });
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancel");
        cancelButton.setName("bCancel"); // NOI18N
        cancelButton.setNextFocusableComponent(companyNameField);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancel(evt);
            }
        });
        buttonPanel.add(cancelButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        // The Save and Cancel panel is pushed to the right edge of the button bar.
        buttonsWrapperPanel.add(buttonPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 0.01;
        innerPanel.add(buttonsWrapperPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.weighty = 0.01;
        borderPanel.add(innerPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.weighty = 0.01;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        rootPanel.add(borderPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.weighty = 0.01;
        getContentPane().add(rootPanel, gridBagConstraints);

        // Sizes the dialog to the preferred sizes, but never below the 700 by 450 minimum.
        pack();
    }
    /**
     * Stores company details in DB
     * @param evt
     */
    private void save(ActionEvent evt) {
        // Records whether this call created companyDetails, so failure paths can undo it and the
        // create-only steps run.
        boolean wasNull = false;
        // Company name and city are the only fields that must be non-empty; all other fields may
        // be blank.
        if (!companyNameField.getText().isEmpty() && !cityField.getText().isEmpty()) {
            // Set before saving so the caller sees the name; the failure paths below reset it.
            setCreatedName(companyNameField.getText());
            try {
                /*
                 * Company name and city are mandatory for company save
                 */
                if (companyDetails == null) {
                    companyDetails = new CompanyDetails();
                    wasNull = true;

                }
                companyDetails.setName(companyNameField.getText());
                companyDetails.setAddress(addressArea.getText());
                companyDetails.setZip(zipField.getText());
                companyDetails.setEmail(emailField.getText());
                companyDetails.setTelephone(companyPhoneField.getText());
                companyDetails.setWebsite(websiteField.getText());
                // May be null or empty when no usable logo was picked.
                companyDetails.setLogo(logoName);
                companyDetails.setDetails(detailsArea.getText());
                State companystate;
                // A city picked from the suggestions carries its stored record; text typed without
                // picking gives null here.
                AutosuggesterItem selCity = cityField.getSbTextField().getSelectedItem();
                if (selCity != null) {
                    // Wraps the selected record, replaces its country with the typed country and
                    // writes it back, so editing the country field updates that city's stored
                    // state row.
                    companystate = new State((StateEntity) selCity.getObj());
                    companystate.setCountry(countryField.getText());
                    State.updateState(connection.getConnection(), companystate);
                    companyDetails.setCity(companystate.getCity());
                    companyDetails.setState(companystate);
                } else {
                    // For typed text, looks up an existing state row by state, city and country
                    // and creates one only when none matches, which avoids duplicate rows for the
                    // same place.
                    companystate = State.findByCityCountry(connection.getConnection(), stateField.getText(), cityField.getText(), countryField.getText());
                    if (companystate == null) {
                        companystate = new State();
                        companystate.setCity(cityField.getText());
                        companystate.setCountry(countryField.getText());
                        companystate.setState(stateField.getText());
                        State.createState(connection.getConnection(), companystate);
                    }
                    companyDetails.setCity(companystate.getCity());
                    companyDetails.setState(companystate);
                }
                try {
                    String text = currencyField.getText();
                    // Strips the " (symbol)" suffix that the field shows: for "United States
                    // dollar ($)" the "(" is at index 21, so substring(0, 20) gives "United States
                    // dollar"; text with no "(" is looked up whole.
                    Currency currency = Currency.findByName(connection.getConnection(), text.substring(0, text.indexOf("(") == -1 ? text.length() : text.indexOf("(") - 1));
                    if (currency == null) {
                        throw new Exception("Invalid currency");
                    }
                    companyDetails.setCurrency(currency);
                } catch (Exception ex) {
                    Messages.showErrorMessage(this, "Please select a Currency from the existing list!", "Error");
                    if (wasNull) {
                        companyDetails = null;
                    }
                    this.setCreatedName("");
                    return;
                }
                if (wasNull) {
                    // Create path: registers the new company, then opens a connection to the
                    // database named after it on the configured server.
                    this.createdCompany = Common.createCompany(companyNameField.getText());
                    SBConnection newConn = new SBConnection(DBConnection.createConnection(Common.dbServer, this.createdCompany.getName()));
                    try {
                        // The schema must be brought up to date in the new database before the
                        // details and license rows can be written to it.
                        Updates.upgradeSchema(newConn, this.createdCompany);
                        CompanyDetails.save(newConn.getConnection(), this.companyDetails);
                        // Passes a Date 100 days after the current time to saveLicense, along with
                        // version, year, OS type and module data from Common.
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(System.currentTimeMillis());
                        cal.add(Calendar.DAY_OF_YEAR, 100);
                        Common.saveLicense(newConn, null, Common.getVersion(), String.valueOf(Common.getYear()), Common.getOsType(), new Date(cal.getTimeInMillis()), Integer.toString(new Modules().getModules()), "0", "3");
                    } finally {
                        // The new company's connection is closed even when the schema upgrade or a
                        // save throws; the exception then reaches the outer catch.
                        newConn.getConnection().close();
                    }
                    // Copies the logo into the new company's own logo path, because
                    // Common.logosDir still points at the company that is open now.
                    if (this.logoName != null && !this.logoName.isEmpty() && this.logoFile != null) {
                        this.copyFile(logoFile, new File(this.createdCompany.getLogoPath() + "/" + this.logoName));
                    }
                } else {
                    // Edit path: the id is set to 0 before create() writes the changed details
                    // through the record's own method.
                    companyDetails.setId(0);
                    companyDetails.create();
                    // Renaming only happens for a real company whose name differs from the one
                    // currently open.
                    if (!Common.isTestCompany() && !Common.selectedCompany.getName().equals(this.companyDetails.getName())) {
                        /*
                         * Rename the company's files to the new name
                         */
                        try {
                            // The open connection is closed first so the company directory can be
                            // renamed while nothing holds it.
                            Common.connection.getConnection().close();
                            // On success the in-memory company takes the new name before
                            // reopening; if the rename fails, the company is reopened under its
                            // old name, so in both cases a connection is open again.
                            if (new File(Common.companiesDir + Common.selectedCompany.getName()).renameTo(new File(Common.companiesDir + this.companyDetails.getName()))) {
                                Common.selectedCompany.setName(this.companyDetails.getName());
                                /*
                                 * Re-open selected company
                                 */
                                Common.openCompanyWithOptions(Common.selectedCompany, false, false);
                            } else {
                                Common.openCompanyWithOptions(Common.selectedCompany, false, false);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // In edit mode the logo is copied into the logo directory of the open company,
                    // the same path populateFields reads it from.
                    if (this.logoName != null && !this.logoName.isEmpty() && this.logoFile != null) {
                        this.copyFile(logoFile, new File(Common.logosDir + this.logoName));
                    }
                }
                // The dialog is disposed before createdName is set again; the caller reads it only
                // after the modal dialog returns.
                this.dispose();
                if (wasNull) {
                    this.setCreatedName(this.companyNameField.getText());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (wasNull) {
                    companyDetails = null;
                }
                Messages.showErrorMessage(this, ex.getMessage(), "Error");
            }
        } else {
            // Missing name or city: nothing is saved and createdName is cleared.
            Messages.showErrorMessage(this, "Please make sure you have provided a Company Name and a City", "Error");
            this.setCreatedName("");
        }
    }

    /**
     * Opens the file chooser for choosing a logo file
     * @param evt
     */
    private void chooseLogo(ActionEvent evt) {
        // Only an approved choice changes any state; cancelling the chooser keeps the current
        // logo.
        JFileChooser fc = new JFileChooser();
        int returnVal = fc.showDialog(this, "Select");
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            logoFile = fc.getSelectedFile();
            // loadImage also sets the preview, so a successful choice shows the thumbnail right
            // away.
            BufferedImage siglabi = loadImage(logoImageLabel, logoFile);
            if (siglabi != null) {
                // The stored name has a lower-case base, e.g. "Logo.PNG" becomes "logo.PNG".
                logoName = normalizeFileName(fc.getSelectedFile().getName());
                removeButton.setVisible(true);
            } else {
                // An unreadable image leaves logoFile set but clears logoName, so save skips the
                // copy.
                logoName = "";
                removeButton.setVisible(false);
            }
        }
    }

    /**
     * Removes current logo
     * @param evt
     */
    private void removeLogo(ActionEvent evt) {
        // Clearing logoName is what stops save from copying and what stores an empty logo in the
        // record; logoFile is dropped as well.
        logoName = "";
        this.logoFile = null;
        logoImageLabel.setIcon(null);
        removeButton.setVisible(false);
    }

    /**
     * Disposes form
     * @param evt
     */
    private void cancel(ActionEvent evt) {
        dispose();
    }

    /**
     * Fill the State and Country inputs when a city is chosen
     * @param evt 
     */
    private void fillStateFromCity(FocusEvent evt) {
        // Only a city picked from the suggestions fills the fields; free text leaves state and
        // country as the user typed them.
        AutosuggesterItem selectedItem = cityField.getSbTextField().getSelectedItem();
        if (selectedItem != null) {
            StateEntity aux = (StateEntity) selectedItem.getObj();
            stateField.setText(aux.getState());
            countryField.setText(aux.getCountry());
        }
    }

    /**
     * Triggered on window closing
     * @param evt
     */
    private void onWindowClosing(java.awt.event.WindowEvent evt) {
        // Only acts in back mode, which enableBackMode marks by renaming Cancel to "Back"; in any
        // other mode the normal dispose applies.
        if (cancelButton.getText().equals("Back")) {
            // Index 1 is the "Exit program" option, which is also the default; index 0, "Ok",
            // keeps the user in the form.
            if (Messages.askWarningOption(this, "In order to be able to issue invoices, you first need to create your company's profile.\nPlease supply the necessary information in the company details form and save.", "Warning", new String[]{"Ok", "Exit program"}, "Exit program") == 1) {
                try {
                    URI uri = new URI("http://www.billing-vendor.example/no-company/?utm_source=product&utm_medium=exit-company&utm_campaign=product-exit&ref=" + Common.reference);
                    // Opens a web page built with Common.reference before exiting; failure to open
                    // it is printed and does not stop the exit.
                    SBDesktop.openUri(uri);
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
                System.exit(0);
            } else {
                // Stops this close from disposing the dialog; the setting stays in place, so later
                // closes also prompt again instead of disposing.
                this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
            }
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Uses Nimbus if it is installed; otherwise each failure is logged and the default
            // look and feel stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(JDialogCreateCompany.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(JDialogCreateCompany.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(JDialogCreateCompany.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(JDialogCreateCompany.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                // Standalone launch in create mode using the shared Common.connection, with the
                // whole process ending when the dialog closes.
                JDialogCreateCompany dialog = new JDialogCreateCompany(new javax.swing.JFrame(), true, Common.connection, null);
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

    /**
     * Widgets built in initComponents; cityField and currencyField are suggester panels whose
     * inner text fields are reached through getSbTextField.
     */
    private javax.swing.JTextArea addressArea;
    private javax.swing.JLabel addressLabel;
    private javax.swing.JScrollPane addressScroll;
    private javax.swing.JLabel additionalDetailsLabel;
    private javax.swing.JPanel borderPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel buttonsWrapperPanel;
    private javax.swing.JButton cancelButton;
    private SBACPanelTextField cityField;
    private javax.swing.JPanel cityPanel;
    private javax.swing.JLabel cityLabel;
    private javax.swing.JTextField companyNameField;
    private javax.swing.JLabel companyNameLabel;
    private javax.swing.JTextField companyPhoneField;
    private javax.swing.JLabel companyPhoneLabel;
    private javax.swing.JLabel companyDetailsLabel;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JScrollPane detailsScroll;
    private javax.swing.JTextArea detailsArea;
    private SBACPanelTextField currencyField;
    private javax.swing.JLabel currencyLabel;
    private javax.swing.JTextField emailField;
    private javax.swing.JLabel emailLabel;
    private javax.swing.JTextField countryField;
    private javax.swing.JLabel countryLabel;
    private javax.swing.JPanel headerPanel;
    private javax.swing.JPanel innerPanel;
    private Box.Filler logoFiller;
    private javax.swing.JPanel logoPanel;
    private javax.swing.JLabel logoImageLabel;
    private javax.swing.JLabel logoLabel;
    private javax.swing.JPanel rootPanel;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton removeButton;
    private javax.swing.JButton selectButton;
    private javax.swing.JTextField stateField;
    private javax.swing.JLabel stateLabel;
    private javax.swing.JTextField websiteField;
    private javax.swing.JLabel websiteLabel;
    private javax.swing.JTextField zipField;
    private javax.swing.JLabel zipLabel;

    /**
     * Copies an existing record into the form; a null record leaves the fields as they are.
     */
    private void populateFields(CompanyDetails cd) {
        if (cd != null) {
            try {
                companyNameField.setText(cd.getName());
                addressArea.setText(cd.getAddress());
                zipField.setText(cd.getZip());

                detailsArea.setText(cd.getDetails());

                emailField.setText(cd.getEmail());
                websiteField.setText(cd.getWebsite());
                companyPhoneField.setText(cd.getTelephone());

                // Taken from the record first, then cleared below if the file cannot be loaded, so
                // a missing logo is not saved again.
                logoName = cd.getLogo();
                if (cd.getState() != null) {
                    stateField.setText(cd.getState().getState());
                    countryField.setText(cd.getState().getCountry());
                    // Selects the stored city as a suggestion item, so save treats it as picked
                    // and updates that state row instead of looking it up.
                    cityField.selectItem(new AutosuggesterItem(cd.getState().getId(), cd.getState().getCity(), cd.getState().getCity(), cd.getState()), cd.getState().getCity());
                }

                if (cd.getCurrency() != null) {
                    // Writes "Name (Symbol)", the same format that save strips back to the plain
                    // name.
                    currencyField.getDocument().insertString(0, cd.getCurrency().getCurrencyName() + " (" + cd.getCurrency().getCurrencySymbol() + ")", null);
                }

                // Reads the logo from the open company's logo directory; the dialog is not showing
                // yet, so loadImage shows no error popups here.
                BufferedImage siglabi = loadImage(logoImageLabel, new File(Common.logosDir + logoName));
                if (siglabi == null) {
                    logoName = "";
                    removeButton.setVisible(false);
                } else {
                    removeButton.setVisible(true);
                }
            } catch (BadLocationException ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Reads an image, scales it to fit the thumbnail box and puts it on the label, returning the
     * full-size image, or null when it cannot be used. On read errors, lack of memory or a
     * too-large image it clears the label's icon and collapses it to 100 by 10.
     */
    private BufferedImage loadImage(JLabel label, File file) {

        BufferedImage bufimg = null;
        try {
            // In client mode a missing file is first fetched through Client.syncFile, so the read
            // below can find it.
            if (Common.isClient() && !file.exists()) {
                Client.syncFile(file);
            }
            bufimg = ImageIO.read(file);

        } catch (IOException ex) {
            // Error popups appear only while the dialog is on screen, so loads during construction
            // fail silently.
            if (logoImageLabel.isShowing()) {
                Messages.showErrorMessage(this, "The image could not be loaded!", "Image uploading");
            }
            label.setIcon(null);
            label.setPreferredSize(new Dimension(100, 10));
            return null;
        } catch (OutOfMemoryError ome) {
            if (logoImageLabel.isShowing()) {
                Messages.showErrorMessage(this, "The image resolution is to big!", "Image uploading");
            }
            label.setIcon(null);
            label.setPreferredSize(new Dimension(100, 10));
            return null;
        }
        // ImageIO.read returns null when no reader knows the format; the label is left unchanged
        // in that case.
        if (bufimg == null) {
            return null;
        }
        // Rejected only when width and height are both above 3000, e.g. 4000 by 3500 is rejected
        // while 4000 by 2000 goes on to scaling.
        if (bufimg.getWidth() > 3000 && bufimg.getHeight() > 3000) {
            if (logoImageLabel.isShowing()) {
                Messages.showErrorMessage(this, "The image could not be loaded because the resolution is to big!!", "Image uploading");
            }
            label.setIcon(null);
            label.setPreferredSize(new Dimension(100, 10));
            return null;
        }
        int width;
        int height;
        // An image counts as wide when 60% of its width exceeds its height, e.g. 1000 by 400 (600
        // > 400) is wide and 400 by 800 (240 < 800) is tall.
        if ((bufimg.getWidth() * 6) / 10 > bufimg.getHeight()) {
            /*
             * the image is horizontal
             */
            width = (int) thumbnailSize.getWidth();
            // Divides by a double scale factor: for 1000 by 400 the factor is 1000 / 190 ≈ 5.26,
            // giving 190 by 76.
            height = (int) (bufimg.getHeight() / (bufimg.getWidth() / thumbnailSize.getWidth()));
        } else {
            /*
             * the image is vertical
             */
            height = (int) thumbnailSize.getHeight();
            // For 400 by 800 the factor is 800 / 130 ≈ 6.15, giving 65 by 130.
            width = (int) (bufimg.getWidth() / (bufimg.getHeight() / thumbnailSize.getHeight()));
        }

        // The label's preferred size is set to the thumbnail size so the layout makes room for it.
        ImageIcon scaledIcon = new ImageIcon(bufimg.getScaledInstance(width, height, java.awt.Image.SCALE_SMOOTH));
        label.setPreferredSize(new Dimension(width, height));
        label.setIcon(scaledIcon);
        return bufimg;
    }

    /**
     * Lower-cases the part before the last dot and keeps the extension as it is, e.g.
     * "My.Logo.JPG" becomes "my.logo.JPG". Null, names starting with a dot such as ".png", names
     * ending with a dot, and names with no dot all give an empty string.
     */
    private String normalizeFileName(String name) {
        String ret = "";
        if (name == null) {
            return "";
        }
        int dotIndex = name.lastIndexOf(".");
        if (dotIndex > 0 && dotIndex < name.length() - 1) {
            ret = name.substring(0, dotIndex).toLowerCase() + name.substring(name.lastIndexOf("."), name.length());
        }
        return ret;
    }

    /**
     * Run when the city suggester's add-new action fires.
     */
    class AddNewCityListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent evt) {
            JDialogCityData jDialogCityData = new JDialogCityData(JDialogCreateCompany.this, true, connection);
            // The city dialog is modal, so setVisible blocks until it closes and the created state
            // can be read right after.
            jDialogCityData.setVisible(true);
            if (jDialogCityData.getCreatedState() != null) {
                State state = jDialogCityData.getCreatedState();
                // Selects the new city as if it had been picked, and fills state and country just
                // as fillStateFromCity would.
                cityField.selectItem(new AutosuggesterItem(state.getId(), state.getCity(), state.getCity(), state), state.getCity());
                stateField.setText(state.getState());
                countryField.setText(state.getCountry());
            }
        }
    }

    /**
     * Non-null only after a successful save in create mode.
     */
    public Company getCreatedCompany() {
        return createdCompany;
    }

    /**
     * The typed company name after a save attempt that got past validation, an empty string after
     * a rejected one, and null if save never ran.
     */
    public String getCreatedName() {
        return createdName;
    }

    public void setCreatedName(String createdName) {
        this.createdName = createdName;
    }

    /**
     * Puts Back before Save by rebuilding the button panel; the "Back" text also switches
     * onWindowClosing into its warn-or-exit behaviour.
     */
    public void enableBackMode() {
        cancelButton.setText("Back");
        cancelButton.setIcon(new javax.swing.ImageIcon("./images/buttons/Left.png"));
        buttonPanel.removeAll();
        buttonPanel.add(cancelButton);
        buttonPanel.add(saveButton);
    }

    /**
     * Lets the caller lock the name, which also controls whether save can trigger a directory
     * rename in edit mode.
     */
    public void setCompanyNameEditable(boolean editable) {
        this.companyNameField.setEditable(editable);
    }

    /**
     * Copies bytes from source to destination, overwriting any existing destination file;
     * try-with-resources closes both streams even if a read or write fails.
     */
    private static void copyFile(File srcFile, File dstFile) throws IOException {
        try (InputStream in = new FileInputStream(srcFile);

            //For Overwrite the file.
            OutputStream out = new FileOutputStream(dstFile)) {

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop; each pass writes only the len
            // bytes just read.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            Messages.showErrorMessage(null, ex.getMessage(), "Error");
        }
    }
}
