/*
 * Builds and runs a Swing window that collects image files into a table, lets the user set a
 * target size and preview options, and starts a batch scale of the listed images. Startup loads
 * the configuration and localized text singletons, then sizes and centres the frame and builds
 * three tabs: an image list, a settings page and an info page. Document listeners on the number
 * fields copy typed values either into this frame's target size fields or into the table model's
 * preview size. The save button writes back only the keys whose values differ from the stored
 * configuration. Files load on a fixed thread pool while table rows are added on the event thread,
 * and the scale button hands the current target size and the model to a MultiScaler.
 */
package maj.grafik.imagetool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import maj.grafik.imagetool.components.ImageTableModel;
import maj.grafik.imagetool.components.MultiScaler;
import maj.grafik.imagetool.components.NumberTextField;
import maj.grafik.imagetool.conf.ApplicationConfig;
import maj.grafik.imagetool.conf.ApplicationTexts;

/**
 * Main frame; it keeps the target scale size in two int fields that the settings fields overwrite
 * as the user types and that both the scale and the save handlers read.
 */
public class ImageTool extends JFrame {

    /**
     * Configuration singleton, set in init; every later method reads it, so init must finish
     * before initLayout or any handler runs.
     */
    private ApplicationConfig configs = null;
    /**
     * Localized text singleton, set in init right after configs; all labels, tooltips and dialog
     * texts come from it.
     */
    private ApplicationTexts texts = null;
    /**
     * Target width for scaling: first read from the scaled_with key, then replaced on every edit
     * of the width field, and set to 0 when that field is empty or cannot be parsed.
     */
    private int scaled_bild_breite = 0;
    /**
     * Target height for scaling, kept the same way as the width from the scaled_height key and the
     * height field.
     */
    private int scaled_bild_hoehe = 0;
    /**
     * Model behind the image table; it also holds the preview flag and preview size that the
     * settings tab edits and that updateConfigProperties compares with the stored configuration.
     */
    ImageTableModel imageTableModel = null;
    JTabbedPane jTabbedPane_middle = null;
    JTable bilder_vorschau_table = null;
    /**
     * Kept as a field, unlike the scale size fields, because the preview checkbox handler must
     * enable, disable and refresh it later.
     */
    private NumberTextField jTextField_PreviewBreite = null;
    private NumberTextField jTextField_PreviewHoehe = null;
    /**
     * Progress bar in the image tab, created in initShowImages and shown only while a file load
     * task runs.
     */
    private JProgressBar jprogbar_fileLoad = null;
    /**
     * Pool sized at twice the processor count; each confirmed Open dialog queues one task on it.
     * The default thread factory makes non-daemon threads, and the process ends through
     * System.exit from the Exit button or the frame's EXIT_ON_CLOSE.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);

    /**
     * Any exception thrown by init is shown in an error dialog and ends the process with status 1;
     * otherwise the frame is brought forward and shown.
     */
    public ImageTool() {
        super();
        try {
            init();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e, "Error", JOptionPane.ERROR_MESSAGE);
            this.dispose();
            System.exit(1);
        }
        // Visibility is set last, so the frame appears only once all of its components are in
        // place.
        this.toFront();
        this.setVisible(true);
    }

    /**
     * Loads the configuration and then the texts. A failure of either shows a message and exits,
     * because nothing can be built without them. It then reads the window size and the target
     * scale size; a missing or non-numeric key makes Integer.parseInt throw NumberFormatException,
     * which the constructor catches and reports.
     */
    private void init() throws Exception {
        try {
            configs = ApplicationConfig.getInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
            String error_config_read = null;
            // The localized texts are not loaded yet at this point, so the message language is
            // chosen from the JVM default locale: German when its language is German, English
            // otherwise.
            if (Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage())) {
                error_config_read = "Fehler beim lesen des Konfigurationsfiles.";
            } else {
                error_config_read = "Error while read Application Configuration.";
            }
            // System.exit does not return, so the code below never runs with configs left null.
            JOptionPane.showMessageDialog(this, error_config_read + '\n' + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            this.dispose();
            System.exit(1);
        }
        try {
            texts = ApplicationTexts.getInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
            String error_config_read = null;
            // Same locale choice as for the configuration error, because a failed text load leaves
            // no localized message to show.
            if (Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage())) {
                error_config_read = "Fehler beim lesen der Applikations Texte.";
            } else {
                error_config_read = "Error while read Applicationtexts.";
            }
            JOptionPane.showMessageDialog(this, error_config_read + '\n' + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            this.dispose();
            System.exit(1);
        }
        this.setTitle(configs.getConfigValue("app_title"));
        // The key spellings app_with, scaled_with and preview_with must match the configuration
        // exactly; updateConfigProperties reads and writes the same keys.
        int app_width = Integer.parseInt(configs.getConfigValue("app_with"));
        int app_height = Integer.parseInt(configs.getConfigValue("app_height"));
        scaled_bild_breite = Integer.parseInt(configs.getConfigValue("scaled_with"));
        scaled_bild_hoehe = Integer.parseInt(configs.getConfigValue("scaled_height"));
        Toolkit aToolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = aToolkit.getScreenSize();
        // Centres the window on the screen; for example, a 1920x1080 screen and an 800x600 window
        // give an origin of (960 - 400, 540 - 300) = (560, 240).
        this.setBounds(screenSize.width / 2 - app_width / 2, screenSize.height / 2 - app_height / 2, app_width, app_height);
        this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        initLayout();
    }

    /**
     * Builds the table over the model, the three tabs and the bottom button bar. The model is
     * created first because initEinstellungen fills its preview fields from the model and the row
     * height depends on the model's preview state.
     */
    private void initLayout() {
        boolean previewImages = Boolean.valueOf(configs.getConfigValue("showPreview")).booleanValue();
        int preview_bild_breite = Integer.parseInt(configs.getConfigValue("preview_with"));
        int preview_bild_hoehe = Integer.parseInt(configs.getConfigValue("preview_height"));
        // The model starts with null as its first argument and the configured preview size;
        // showPreview is parsed with Boolean.valueOf, so any value other than true, in any case,
        // turns previews off.
        imageTableModel = new ImageTableModel(null, preview_bild_breite, preview_bild_hoehe, texts);
        imageTableModel.setGeneratePreview(previewImages);
        bilder_vorschau_table = new JTable(imageTableModel);
        bilder_vorschau_table.setAutoCreateColumnsFromModel(true);
        bilder_vorschau_table.setBackground(Color.white);
        bilder_vorschau_table.setToolTipText(texts.getLocaledValue("toolTip_ImagePreviewTable"));
        // The row height is set here from the starting preview state and recomputed whenever
        // preview is toggled or the preview height changes.
        resize_bilder_vorschau_table_RowHeight();
        imageTableModel.addTableModelListener(bilder_vorschau_table);
        jTabbedPane_middle = new JTabbedPane();
        // Tab order is image list, settings, info; initShowImages also creates the progress bar
        // that the file-open handler uses.
        jTabbedPane_middle.add(initShowImages(bilder_vorschau_table), texts.getLocaledValue("title_text_AddImages"));
        jTabbedPane_middle.add(initEinstellungen(), texts.getLocaledValue("title_text_Settings"));
        jTabbedPane_middle.add(initInfo(), texts.getLocaledValue("title_text_Info"));
        // initialisierung der unteren JButton leiste
        JButton jButtonExit = new JButton();
        jButtonExit.setText(texts.getLocaledValue("button_text_Exit"));
        jButtonExit.setToolTipText(texts.getLocaledValue("toolTip_button_Exit"));
        jButtonExit.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent event) {
                jButtonExit_actionPerformed(event);
            }
        });

        JButton jButtonDoScal = new JButton();
        jButtonDoScal.setText(texts.getLocaledValue("button_text_StartScal"));
        jButtonDoScal.setToolTipText(texts.getLocaledValue("toolTip_button_StartScal"));
        jButtonDoScal.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                jButtonDoScal_actionPerformed(e);
            }
        });
        JButton jButtonDoRotate = new JButton();
        jButtonDoRotate.setText(texts.getLocaledValue("button_text_StartRotate"));
        jButtonDoRotate.setToolTipText(texts.getLocaledValue("toolTip_button_StartRotate"));
        jButtonDoRotate.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                jButtonDoRotate_actionPerformed(e);
            }
        });
        // The rotate button starts disabled; its handler only shows an info message.
        jButtonDoRotate.setEnabled(false);
        // JLabel mit AppTitel
        JLabel jLabel_main = new JLabel(configs.getConfigValue("app_title"));
        // Panel wo der appTitel drauf liegt
        JPanel jPanel_top = new JPanel();
        jPanel_top.setBackground(Color.gray);
        jPanel_top.add(jLabel_main);
        JPanel jPanel_bottom = new JPanel();
        jPanel_bottom.setBackground(Color.gray);
        jPanel_bottom.add(jButtonDoRotate);
        jPanel_bottom.add(jButtonDoScal);
        jPanel_bottom.add(jButtonExit);
        JPanel jPanel_main = new JPanel();
        jPanel_main.setLayout(new BorderLayout());
        jPanel_main.setBackground(Color.lightGray);
        jPanel_main.add(jPanel_bottom, BorderLayout.SOUTH);
        jPanel_main.add(jTabbedPane_middle, BorderLayout.CENTER);
        jPanel_main.add(jPanel_top, BorderLayout.NORTH);
        // A default GridLayout has a single cell, so jPanel_main fills the whole content pane and
        // resizes with the frame.
        GridLayout contentLayout = new GridLayout();
        getContentPane().setLayout(contentLayout);
        getContentPane().add(jPanel_main, null);


    }

    /**
     * Builds the first tab. The table's scroll pane sits in row 0 with weights 1.0 and fill BOTH,
     * so it takes all extra space. The Add and Remove buttons and the hidden progress bar sit in
     * row 1 at their preferred size.
     */
    private JPanel initShowImages(JTable bilder_vorschau_table) {
        GridBagLayout gridBagLayout_addImage = new GridBagLayout();
        jprogbar_fileLoad = new JProgressBar();
        jprogbar_fileLoad.setMinimum(0);
        jprogbar_fileLoad.setVisible(false);
        // The tooltip is a fixed English word, unlike the other tooltips, which come from texts.
        jprogbar_fileLoad.setToolTipText("Loading");
        // initialisierung der Buttons zum Hinzufuegen und Entfernen von Bildern
        JButton jButton_FileOpen = new JButton();
        jButton_FileOpen.setText(texts.getLocaledValue("button_text_AddImages"));
        jButton_FileOpen.setToolTipText(texts.getLocaledValue("toolTip_button_AddImages"));
        jButton_FileOpen.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                jButton_FileOpen_actionPerformed(e);
            }
        });
        JButton jButton_clear_selected = new JButton();
        jButton_clear_selected.setText(texts.getLocaledValue("button_text_ClearImage"));
        jButton_clear_selected.setToolTipText(texts.getLocaledValue("toolTip_button_ClearImage"));
        jButton_clear_selected.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                jButton_clear_selected_actionPerformed(e);
            }
        });
        // zusammensatzen fuer BilderVorschau
        JScrollPane jScrollPanel_bilderVorschau = new JScrollPane();
        jScrollPanel_bilderVorschau.getViewport().add(bilder_vorschau_table);
        JPanel jPanel_bilderVorschau_edit = new JPanel();
        jPanel_bilderVorschau_edit.add(jButton_FileOpen, null);
        jPanel_bilderVorschau_edit.add(jButton_clear_selected, null);
        jPanel_bilderVorschau_edit.add(jprogbar_fileLoad, null);
        JPanel jPanel_addImage = new JPanel();
        jPanel_addImage.setLayout(gridBagLayout_addImage);
        jPanel_addImage.add(jScrollPanel_bilderVorschau, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanel_addImage.add(jPanel_bilderVorschau_edit, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        return jPanel_addImage;
    }

    /**
     * Builds the info tab with an HTML pane for program details and one for system details. Both
     * panes are disabled and read-only, so the user can neither edit nor focus them.
     */
    private JPanel initInfo() {
        // The default row count of 1 overrides setColumns(1): with two components GridLayout
        // computes two columns, so the panes sit side by side with a 5 pixel gap.
        GridLayout gridLayout_infopanel = new GridLayout();
        gridLayout_infopanel.setColumns(1);
        gridLayout_infopanel.setHgap(5);
        gridLayout_infopanel.setVgap(5);
        JPanel info_panel = new JPanel();
        info_panel.setLayout(gridLayout_infopanel);
        final JEditorPane info_text = new JEditorPane();
        info_text.setEditable(false);
        info_text.setEnabled(false);
        info_text.setAutoscrolls(true);
        info_text.setBorder(BorderFactory.createLineBorder(Color.black));
        info_text.setContentType("text/html");
        final JTextPane system_text = new JTextPane();
        system_text.setEditable(false);
        system_text.setEnabled(false);
        system_text.setAutoscrolls(true);
        system_text.setBorder(BorderFactory.createLineBorder(Color.black));
        system_text.setContentType("text/html");
        JScrollPane scroll_s = new JScrollPane(system_text);
        JScrollPane scroll_i = new JScrollPane(info_text);
        info_panel.add(scroll_i);
        info_panel.add(scroll_s);
        // The panes are filled each time the tab becomes visible, so the memory figures are
        // current on every visit. Hiding the tab clears only the system pane; the program pane
        // keeps its text until it is rebuilt on the next visit.
        info_panel.addComponentListener(new ComponentListener() {

            public void componentResized(ComponentEvent e) {
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
                StringBuffer info_b = new StringBuffer();
                // Localized values are inserted into the HTML unchanged, so any markup in them is
                // rendered rather than shown as text.
                info_b.append(" <CENTER> <H1> " + texts.getLocaledValue("info_text_Tool") + " </H1> </CENTER>");
                info_b.append(" <DL> ");
                info_b.append(" <DT><i>" + texts.getLocaledValue("info_text_Version") + ": </i> <DD>" + texts.getLocaledValue("app_version") + "</DD></DT>");
                info_b.append(" <DT><i>" + texts.getLocaledValue("info_text_Developer") + ": </i> <DD>" + texts.getLocaledValue("info_text_DeveloperNamed") + "</DD></DT>");
                info_b.append(" <DT><i>" + texts.getLocaledValue("info_text_licence") + ":  </i> <DD>" + texts.getLocaledValue("info_text_licenceText") + "</DD></DT> ");
                info_b.append(" </DL>");
                info_text.setText(info_b.toString());
                //system informationen
                StringBuffer info_s = new StringBuffer();
                info_s.append(" <CENTER> <H1> " + texts.getLocaledValue("info_text_system") + " </H1> </CENTER>");
                info_s.append(" <DL> ");
                info_s.append(" <DT><i>" + texts.getLocaledValue("info_text_javaversion") + ": </i> <DD>" + System.getProperty("java.vm.version") + "</DD></DT>");
                // Lists every writer format name ImageIO reports, each followed by " , "; for
                // example, the names JPEG and png give "JPEG , png , " with a trailing separator.
                String[] writingformats = ImageIO.getWriterFormatNames();
                StringBuffer writerNames = new StringBuffer();
                for (int i = 0; i < writingformats.length; i++) {
                    writerNames.append(writingformats[i] + " , ");
                }
                info_s.append(" <DT><i>" + texts.getLocaledValue("info_text_imgTypes") + ": </i> <DD>" + writerNames + "</DD></DT>");
                info_s.append(" <DT><i>" + texts.getLocaledValue("info_text_mem") + ": </i> <DD>" + getMemoryView() + "</DD></DT>");
                info_s.append(" </DL>");
                system_text.setText(info_s.toString());

            }

            public void componentHidden(ComponentEvent e) {
                system_text.setText("");
            }
        });
        return info_panel;
    }

    /**
     * Builds the settings tab: the scale size box, the preview box and the save button, stacked in
     * one column. The scale fields are local and report only through their listeners into
     * scaled_bild_breite and scaled_bild_hoehe. The preview fields are stored in fields so the
     * checkbox handler can reach them.
     */
    private JPanel initEinstellungen() {
        // zusammensetzen fuer Scallier Einstellungen
        JLabel jLabel_Breite = new JLabel();
        jLabel_Breite.setText(texts.getLocaledValue("label_text_Width"));
        jLabel_Breite.setHorizontalAlignment(SwingConstants.CENTER);
        NumberTextField jTextField_Breite = new NumberTextField();
        jTextField_Breite.setToolTipText(texts.getLocaledValue("toolTip_label_Width"));
        jTextField_Breite.setColumns(5);
        // The text is set before the listener is added, so the initial value does not trigger the
        // handler.
        jTextField_Breite.setText(scaled_bild_breite + "");
        // Insert, remove and attribute events all go to one handler that reparses the whole field,
        // so any kind of edit keeps the width in step.
        jTextField_Breite.getDocument().addDocumentListener(new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
                jTextField_Breite_changedUpdate(e);
            }

            public void insertUpdate(DocumentEvent e) {
                jTextField_Breite_changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e) {
                jTextField_Breite_changedUpdate(e);
            }
        });
        JLabel jLabel_Hoehe = new JLabel();
        jLabel_Hoehe.setText(texts.getLocaledValue("label_text_Height"));
        jLabel_Hoehe.setHorizontalAlignment(SwingConstants.CENTER);
        NumberTextField jTextField_Hoehe = new NumberTextField();
        jTextField_Hoehe.setToolTipText(texts.getLocaledValue("toolTip_label_Height"));
        jTextField_Hoehe.setColumns(5);
        jTextField_Hoehe.setText(scaled_bild_hoehe + "");
        jTextField_Hoehe.getDocument().addDocumentListener(new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
                jTextField_Hoehe_changedUpdate(e);
            }

            public void insertUpdate(DocumentEvent e) {
                jTextField_Hoehe_changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e) {
                jTextField_Hoehe_changedUpdate(e);
            }
        });
        JPanel panel_ScalierSize = new JPanel();
        panel_ScalierSize.setLayout(new GridBagLayout());
        panel_ScalierSize.setBorder(BorderFactory.createTitledBorder(texts.getLocaledValue("border_Scal")));
        panel_ScalierSize.add(jLabel_Breite, new GridBagConstraints(0, 0, 1, 1, 0.3, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 1, 1));
        panel_ScalierSize.add(jTextField_Breite, new GridBagConstraints(1, 0, 1, 1, 0.7, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 1, 1));
        panel_ScalierSize.add(jLabel_Hoehe, new GridBagConstraints(0, 1, 1, 1, 0.3, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 1, 1));
        panel_ScalierSize.add(jTextField_Hoehe, new GridBagConstraints(1, 1, 1, 1, 0.7, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 1, 1));
        // zusammensetzen fuer Preview Einstellungen
        JCheckBox jcheck_showPreview = new JCheckBox(texts.getLocaledValue("check_text_Preview_Show"));
        // The checkbox starts from the model's preview flag, which came from the showPreview key.
        jcheck_showPreview.setSelected(imageTableModel.isGeneratePreview());
        jcheck_showPreview.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                jButtonShowPreview_actionPerformed(event);
            }
        });
        JLabel jLabel_PreviewBreite = new JLabel();
        jLabel_PreviewBreite.setText(texts.getLocaledValue("label_text_Preview_Width"));
        jLabel_PreviewBreite.setHorizontalAlignment(SwingConstants.CENTER);
        jTextField_PreviewBreite = new NumberTextField();
        jTextField_PreviewBreite.setToolTipText(texts.getLocaledValue("toolTip_label_Preview_Width"));
        jTextField_PreviewBreite.setColumns(5);
        // The preview fields start from the model's current preview size, which was read from
        // preview_with and preview_height.
        jTextField_PreviewBreite.setText(imageTableModel.getScaleImage_width() + "");
        jTextField_PreviewBreite.getDocument().addDocumentListener(new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
                jTextField_PreviewBreite_changedUpdate(e);
            }

            public void insertUpdate(DocumentEvent e) {
                jTextField_PreviewBreite_changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e) {
                jTextField_PreviewBreite_changedUpdate(e);
            }
        });
        JLabel jLabel_PreviewHoehe = new JLabel();
        jLabel_PreviewHoehe.setText(texts.getLocaledValue("label_text_Preview_Height"));
        jLabel_PreviewHoehe.setHorizontalAlignment(SwingConstants.CENTER);
        jTextField_PreviewHoehe = new NumberTextField();
        jTextField_PreviewHoehe.setToolTipText(texts.getLocaledValue("toolTip_label_Preview_Height"));
        jTextField_PreviewHoehe.setColumns(5);
        jTextField_PreviewHoehe.setText(imageTableModel.getScaleImage_height() + "");
        jTextField_PreviewHoehe.getDocument().addDocumentListener(new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
                jTextField_PreviewHoehe_changedUpdate(e);
            }

            public void insertUpdate(DocumentEvent e) {
                jTextField_PreviewHoehe_changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e) {
                jTextField_PreviewHoehe_changedUpdate(e);
            }
        });
        JPanel panel_PreviewImages = new JPanel();
        panel_PreviewImages.setLayout(new GridBagLayout());
        panel_PreviewImages.setBorder(BorderFactory.createTitledBorder(texts.getLocaledValue("border_Preview")));
        panel_PreviewImages.add(jcheck_showPreview, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 1, 1));
        panel_PreviewImages.add(jLabel_PreviewBreite, new GridBagConstraints(0, 1, 1, 1, 0.3, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 1, 1));
        panel_PreviewImages.add(jTextField_PreviewBreite, new GridBagConstraints(1, 1, 1, 1, 0.7, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 1, 1));
        panel_PreviewImages.add(jLabel_PreviewHoehe, new GridBagConstraints(0, 2, 1, 1, 0.3, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 1, 1));
        panel_PreviewImages.add(jTextField_PreviewHoehe, new GridBagConstraints(1, 2, 1, 1, 0.7, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 1, 1));

        //AppConfig Speichern
        JButton jButton_SaveApplicationConfig = new JButton();
        jButton_SaveApplicationConfig.setText(texts.getLocaledValue("button_text_SaveConfig"));
        jButton_SaveApplicationConfig.setToolTipText(texts.getLocaledValue("toolTip_button_SaveConfig"));
        jButton_SaveApplicationConfig.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                jButton_SaveApplicationConfig_actionPerformed(e);
            }
        });

        // GUI zusammensetzen
        JPanel jPanel_einstell = new JPanel();
        jPanel_einstell.setLayout(new GridBagLayout());
        // Zero weights keep the three parts at their preferred size, centred in the tab instead of
        // stretched.
        jPanel_einstell.add(panel_ScalierSize, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 1, 1));
        jPanel_einstell.add(panel_PreviewImages, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 1, 1));
        jPanel_einstell.add(jButton_SaveApplicationConfig, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 1, 1));
        return jPanel_einstell;
    }

    /**
     * Returns early when the table reports no selected column. Otherwise it passes all selected
     * row indices to the model in one call, then clears the selection so no stale indices remain.
     */
    protected void jButton_clear_selected_actionPerformed(ActionEvent e) {
        if (bilder_vorschau_table.getSelectedColumnCount() == 0) {
            return;
        }
        int[] selected = bilder_vorschau_table.getSelectedRows();
        imageTableModel.removeRows(selected);
        bilder_vorschau_table.clearSelection();
    }

    /**
     * Shows a multi-select chooser filtered by ImageFileFilter. Cancel leaves everything
     * unchanged. On confirm it shows the progress bar, sized to the file count, and queues one
     * load task for the chosen files.
     */
    protected void jButton_FileOpen_actionPerformed(ActionEvent e) {
        final JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new ImageFileFilter());
        chooser.setMultiSelectionEnabled(true);
        int returnVal = chooser.showOpenDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            final File[] files_tmp = chooser.getSelectedFiles();
            jprogbar_fileLoad.setVisible(true);
            jprogbar_fileLoad.setMinimum(0);
            // The values set below are loop indices from 0 to length - 1; for example, with 4
            // files the bar reaches 3 of 4 before it is hidden.
            jprogbar_fileLoad.setMaximum(files_tmp.length);
            // A pool thread loads each preview into the model's cache and hands the file to the
            // event thread, which alone changes the table and the bar, so the chooser returns at
            // once and rows appear one by one. Each Open click queues its own task.
            pool.execute(new Runnable() {

                public void run() {
                    // Runs on a pool thread, so it must not touch Swing components directly; each
                    // table or bar change is wrapped in invokeLater.
                    int l = files_tmp.length;
                    for (int i = 0; i < l; i++) {
                        // Copies the loop counter into a final local so the inner Runnable can
                        // capture the value for its own file.
                        final int index = i;
                        if (imageTableModel.isGeneratePreview()) {
                            // The returned icon is not used here; the call only runs when preview
                            // generation is on.
                            imageTableModel.getImageIconFromCache(files_tmp[index].getAbsolutePath());
                        }
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                ImageTool.this.imageTableModel.addRow(files_tmp[index]);
                                jprogbar_fileLoad.setValue(index);
                            }
                        });
                    }
                    // invokeLater runs tasks in the order they were posted, so this hide runs
                    // after every addRow posted by this loop.
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            jprogbar_fileLoad.setVisible(false);
                        }
                    });
                }
            });
        }
        // Brings the frame forward again after the chooser closes, whether or not any files were
        // chosen.
        this.toFront();
    }

    /**
     * Reads the whole field: a Document's end position lies one past its length, so the offset
     * minus 1 is the text length. Empty text becomes "0". The text is parsed with the
     * default-locale NumberFormat, and only the integer part is kept. For example, "640" gives
     * 640, and with an English locale "1,280" gives 1280 and "12.7" gives 12. A parse error or a
     * bad offset sets the width to 0.
     */
    protected void jTextField_Breite_changedUpdate(DocumentEvent e) {
        Document doc = e.getDocument();
        try {
            String zahl = doc.getText(doc.getStartPosition().getOffset(), doc.getEndPosition().getOffset() - 1);
            if (zahl == null || zahl.equals("")) {
                zahl = "0";
            }
            NumberFormat format = NumberFormat.getInstance();
            Number number = format.parse(zahl);
            scaled_bild_breite = number.intValue();
        } catch (BadLocationException ex) {
            ex.printStackTrace();
            scaled_bild_breite = 0;
        } catch (ParseException ex2) {
            ex2.printStackTrace();
            scaled_bild_breite = 0;
        }
    }

    /**
     * Same steps as the width handler, writing scaled_bild_hoehe; for example, "abc" cannot be
     * parsed and sets the height to 0.
     */
    protected void jTextField_Hoehe_changedUpdate(DocumentEvent e) {
        Document doc = e.getDocument();
        try {
            String zahl = doc.getText(doc.getStartPosition().getOffset(), doc.getEndPosition().getOffset() - 1);
            if (zahl == null || zahl.equals("")) {
                zahl = "0";
            }
            NumberFormat format = NumberFormat.getInstance();
            Number number = format.parse(zahl);
            scaled_bild_hoehe = number.intValue();
        } catch (BadLocationException ex) {
            ex.printStackTrace();
            scaled_bild_hoehe = 0;
        } catch (ParseException ex2) {
            ex2.printStackTrace();
            scaled_bild_hoehe = 0;
        }
    }

    /**
     * Shows only a fixed info dialog; no image is changed.
     */
    protected void jButtonDoRotate_actionPerformed(ActionEvent e) {
        JOptionPane.showMessageDialog(null, "Kommt bald", "Info", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Checks first that the table has rows, then that the target sizes are not both 0. A single 0
     * beside a positive size passes, and its meaning is left to MultiScaler. It then fetches the
     * file list and stops if it is null. Finally it starts a MultiScaler with the current sizes,
     * the model, this frame as parent and the texts. The list itself is used only for the null
     * check.
     */
    protected void jButtonDoScal_actionPerformed(ActionEvent e) {
        if (imageTableModel.getRowCount() == 0) {
            JOptionPane.showMessageDialog(null, texts.getLocaledValue("info_text_NoneImageSelected"), texts.getLocaledValue("info_text"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (scaled_bild_breite == 0 && scaled_bild_hoehe == 0) {
            JOptionPane.showMessageDialog(null, texts.getLocaledValue("info_text_ScaledSizeInvalid"), texts.getLocaledValue("info_text"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        List<File> files = imageTableModel.getAllRows_AsRawData();
        if (files == null) {
            return;
        }
        MultiScaler multiScaler = new MultiScaler(scaled_bild_breite, scaled_bild_hoehe, imageTableModel, this, texts);
        multiScaler.start();
    }

    /**
     * System.exit ends the JVM with status 0, which also stops the pool threads and any file load
     * still running.
     */
    protected void jButtonExit_actionPerformed(ActionEvent e) {
        System.gc();
        System.exit(0);
    }

    /**
     * A null event returns at once. Otherwise updateConfigProperties copies changed values into
     * configs, and saveConfigBundle runs only when at least one key changed. Any exception,
     * including a NumberFormatException from a stored key, is shown in a localized error dialog
     * and nothing else happens.
     */
    protected void jButton_SaveApplicationConfig_actionPerformed(ActionEvent e) {
        if (e == null) {
            return;
        }
        try {
            if (updateConfigProperties()) {
                configs.saveConfigBundle();
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, texts.getLocaledValue("error_text_SaveConfig") + '\n' + ex.getMessage(), texts.getLocaledValue("error_text"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Pushes the checkbox state into the model, enables or disables the two preview size fields
     * and recomputes the row height. If the event source is not a JCheckBox, the cast fails and
     * the method returns without changing anything.
     */
    protected void jButtonShowPreview_actionPerformed(ActionEvent e) {
        if (e == null) {
            return;
        }
        JCheckBox box = null;
        try {
            box = (JCheckBox) e.getSource();
        } catch (Exception ex) {
            return;
        }
        boolean select = box.isSelected();
        imageTableModel.setGeneratePreview(select);
        jTextField_PreviewBreite.setEnabled(select);
        jTextField_PreviewHoehe.setEnabled(select);
        if (select) {
            // Setting each field's text to itself fires remove and insert document events, so the
            // preview size handlers reparse the fields now that preview is on and copy any edits
            // made while it was off into the model.
            jTextField_PreviewBreite.setText(jTextField_PreviewBreite.getText());
            jTextField_PreviewHoehe.setText(jTextField_PreviewHoehe.getText());
        }
        resize_bilder_vorschau_table_RowHeight();
    }

    /**
     * Acts only while preview is on. It parses the field like the scale handlers and sets the
     * model's preview width. Unlike those handlers, a parse error leaves the model's value
     * unchanged. The row height is not touched, because only the preview height affects it.
     */
    protected void jTextField_PreviewBreite_changedUpdate(DocumentEvent e) {
        if (imageTableModel.isGeneratePreview()) {
            Document doc = e.getDocument();
            try {
                String zahl = doc.getText(doc.getStartPosition().getOffset(), doc.getEndPosition().getOffset() - 1);
                if (zahl == null || zahl.equals("")) {
                    zahl = "0";
                }
                NumberFormat format = NumberFormat.getInstance();
                Number number = format.parse(zahl);
                imageTableModel.setScaleImage_width(number.intValue());
            } catch (BadLocationException ex) {
                ex.printStackTrace();
            } catch (ParseException ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Same parsing as the preview width handler, but it also recomputes the row height so rows fit
     * the new preview height.
     */
    protected void jTextField_PreviewHoehe_changedUpdate(DocumentEvent e) {
        if (imageTableModel.isGeneratePreview()) {
            Document doc = e.getDocument();
            try {
                String zahl = doc.getText(doc.getStartPosition().getOffset(), doc.getEndPosition().getOffset() - 1);
                if (zahl == null || zahl.equals("")) {
                    zahl = "0";
                }
                NumberFormat format = NumberFormat.getInstance();
                Number number = format.parse(zahl);
                imageTableModel.setScaleImage_height(number.intValue());
                resize_bilder_vorschau_table_RowHeight();
            } catch (BadLocationException ex) {
                ex.printStackTrace();
            } catch (ParseException ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * The minimum row height is the font size + 2. With preview off, a 12-point font gives 14.
     * With preview on, a preview height below that minimum also gives 14; otherwise the row height
     * is the preview height + 5, so 100 gives 105.
     */
    private void resize_bilder_vorschau_table_RowHeight() {
        if (!imageTableModel.isGeneratePreview()) {
            bilder_vorschau_table.setRowHeight(bilder_vorschau_table.getFont().getSize() + 2);
        } else {
            if (imageTableModel.getScaleImage_height() < bilder_vorschau_table.getFont().getSize() + 2) {
                bilder_vorschau_table.setRowHeight(bilder_vorschau_table.getFont().getSize() + 2);
            } else {
                bilder_vorschau_table.setRowHeight(imageTableModel.getScaleImage_height() + 5);
            }

        }
    }

    /**
     * Compares the five editable values with what configs holds and writes back only the differing
     * ones as strings, returning true if any changed. Every stored value is read first, so a
     * missing or non-numeric key throws NumberFormatException before anything is written.
     */
    private boolean updateConfigProperties() {
        int tmp_scaled_bild_breite = Integer.parseInt(configs.getConfigValue("scaled_with"));
        int tmp_scaled_bild_hoehe = Integer.parseInt(configs.getConfigValue("scaled_height"));
        boolean tmp_previewImages = Boolean.valueOf(configs.getConfigValue("showPreview")).booleanValue();
        int tmp_preview_bild_breite = Integer.parseInt(configs.getConfigValue("preview_with"));
        int tmp_preview_bild_hoehe = Integer.parseInt(configs.getConfigValue("preview_height"));
        boolean update = false;
        if (imageTableModel.getScaleImage_width() != tmp_preview_bild_breite) {
            configs.setConfigValue("preview_with", "" + imageTableModel.getScaleImage_width());
            update = true;
        }
        if (imageTableModel.getScaleImage_height() != tmp_preview_bild_hoehe) {
            configs.setConfigValue("preview_height", "" + imageTableModel.getScaleImage_height());
            update = true;
        }
        // The stored flag is parsed with Boolean.valueOf, so a stored "TRUE" equals a true model
        // flag and is not rewritten.
        if (imageTableModel.isGeneratePreview() != tmp_previewImages) {
            configs.setConfigValue("showPreview", "" + imageTableModel.isGeneratePreview());
            update = true;
        }
        // The target sizes can be 0 after an empty or unparsable field, and that 0 is then written
        // back as "0".
        if (scaled_bild_breite != tmp_scaled_bild_breite) {
            configs.setConfigValue("scaled_with", "" + scaled_bild_breite);
            update = true;
        }
        if (scaled_bild_hoehe != tmp_scaled_bild_hoehe) {
            configs.setConfigValue("scaled_height", "" + scaled_bild_hoehe);
            update = true;
        }
        return update;
    }

    /**
     * Formats free and maximum heap in units of 1024 bytes, truncated by integer division; for
     * example, 52,428,800 free and 268,435,456 max bytes give "51200 / 262144 kB". freeMemory
     * counts only the heap allocated so far, not the free part of the maximum.
     */
    private String getMemoryView() {
        Runtime rt = Runtime.getRuntime();
        long free = rt.freeMemory() / 1024;
        long max = rt.maxMemory() / 1024;
        // 18 is only the starting capacity; the buffer grows if the numbers are longer.
        StringBuffer buff = new StringBuffer(18);
        buff.append(free);
        buff.append(' ');
        buff.append('/');
        buff.append(' ');
        buff.append(max);
        buff.append(' ');
        buff.append('k');
        buff.append('B');
        return buff.toString();
    }

    /**
     * Creates the frame directly on the main thread; the constructor both builds and shows it, and
     * nothing is needed from args.
     */
    public static void main(String[] args) {
        new ImageTool();
    }
}
