/*
 * Edits connection parameters in a dialog bound to a shared PropertiesMgr. The editable combo both
 * chooses an existing connection and names a new one: each edit sets actConn and reloads the
 * fields through initData, which clears them for an unknown name. OK runs checkInput, then
 * saveData, which copies the fields into the map entry for actConn, makes it the active connection
 * and persists everything through save. Delete removes the entry only from the in-memory map, so
 * storage changes only when OK saves. The Avanzate button reveals the printer, xconda, ssl and
 * interactive-access controls, which start hidden.
 */
package com.pelladex.common.db.internal;

import com.pelladex.common.db.IDBManager;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.service.prefs.BackingStoreException;

public class PropertiesUI extends TitleAreaDialog {

  private Combo cmbList;
  private Text txtHost;
  private Text txtUser;
  private Text txtPassword;
  private Text txtSchema; 
  private Text txtCommonSchema; 
  private Text txtPrinter; 
  private Button butXconda;
  private Button butSsl;

  
  private Button butAutologon;
  private Button butIntAccess;
  
  private String actConn;
  private Label lPrinter; 
  /**
   * Set while setData refills the combo, so that any modify event fired by setItems or setText
   * does not overwrite actConn or reload the fields midway.
   */
  private boolean noEvt = false;

  /**
   * True when the dialog opens after a failed access; create then shows an error banner at once.
   */
  private final boolean retry;
  private final IDBManager.DBType type;
  private final PropertiesMgr preferences;

  public PropertiesUI(Shell parentShell, PropertiesMgr preferences, IDBManager.DBType type, boolean retry) {
    super(parentShell);
    this.preferences = preferences;
    this.type = type;
    this.retry = retry;
  }

  @Override
  public void create() {
    super.create();
    setTitle("Parametri di connessione " + type.toString());
    if (retry)
      setErrorMessage("Si è verificato un problema in fase di accesso, verificare i parametri di connessione");
  }

 @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);

    Composite container = new Composite(area, SWT.NONE);
    container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

    GridLayout layout = new GridLayout(3, false);
    container.setLayout(layout);

    createList(container);
    createHost(container);
    createUser(container);
    createPassword(container);
    createSchema(container);
    createCommonSchema(container);
    createAutologon(container);
    
    createPrinter(container);
    createXconda(container);
    createSsl(container);
    createIntAccess(container);

    // actConn is set before setData, which puts this name into the combo; an empty name leaves the
    // fields blank.
    if (preferences.actConnection != null)
      actConn = preferences.actConnection.name;
    else 
      actConn = "";
    
    setData();
    return area;
  }
  
  private void createList(Composite container) {
    Label l = new Label(container, SWT.NONE);
    l.setText("Nome connessione");

    cmbList = new Combo(container, SWT.DROP_DOWN);
    cmbList.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false));
    // Typing a name that is not in the map blanks the fields, so saving creates a new connection
    // under that name.
    cmbList.addModifyListener(e -> {
        if (noEvt)
          return;
        actConn = cmbList.getText();
        initData();
      });

    Button remove = new Button(container, SWT.PUSH);
    remove.setText("Cancella");
    remove.setToolTipText("Cancella la connessione corrente");
    remove.addListener(SWT.Selection, event -> {
      try {
        // The name is taken before removeData, because removeData resets actConn to an empty
        // string.
        String removed = actConn;
        removeData();
        try {
          // When connections remain, setData has already reloaded the items without this name and
          // remove throws, which is ignored; when none remain setItems is skipped and this call
          // removes the entry.
          cmbList.remove(removed);
        } catch (IllegalArgumentException e) {}
        actConn = "";
        initData();
      } catch (BackingStoreException e) {
        setMessage(e.getMessage(), IMessageProvider.ERROR);
      }
    });
  }
  
  private void createAutologon(Composite container) {
    butAutologon = new Button(container, SWT.CHECK);
    butAutologon.setText("Connessione automatica");
    butAutologon.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 3, 1));
    butAutologon.setSelection(preferences.autologon);
  }

  private void createXconda(Composite container) {
    butXconda = new Button(container, SWT.CHECK);
    butXconda.setText("Date su sistema in formato compatto");
    butXconda.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 3, 1));
    butXconda.setVisible(false);
  }

  private void createSsl(Composite container) {
    butSsl = new Button(container, SWT.CHECK);
    butSsl.setText("Abilita connessione sicura");
    butSsl.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 3, 1));
    butSsl.setVisible(false);
  }

  private void createIntAccess(Composite container) {
    butIntAccess = new Button(container, SWT.CHECK);
    butIntAccess.setText("Programma ad accesso interattivo");
    butIntAccess.setToolTipText("Indicare se si desidera che eventuali errori di logon provochino la revisualizzazione della videata di accesso, " +
        "NON impostare su server fattura elettronica");
    butIntAccess.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 3, 1));
    butIntAccess.setSelection(preferences.intAccess);
    butIntAccess.setVisible(false);
  }

  private void createPrinter(Composite container) {
    lPrinter = new Label(container, SWT.NONE);
    lPrinter.setText("Stampante predefinita");
    lPrinter.setVisible(false);

    txtPrinter = new Text(container, SWT.BORDER);
    txtPrinter.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 2, 1));
    // The printer name is limited to 10 characters.
    txtPrinter.setTextLimit(10);
    txtPrinter.setVisible(false);
  }

  protected void setData() {
    noEvt = true;
    String[] items = preferences.dbConnections.keySet().toArray(new String[0]);
    // With no saved connections the combo and fields are left as they are, so actConn is not shown
    // in the combo.
    if (items.length > 0) {
      cmbList.setItems(items);
      cmbList.setText(actConn);
      initData();
    }
    noEvt = false;
  }

  /**
   * Copies the entry for actConn into the fields, or fills empty values when no entry has that
   * name.
   */
  private void initData() {
    PropertiesMgr.DBConnParms parms = preferences.dbConnections.get(actConn);
    txtHost.setText(parms != null ? parms.host : "");
    txtUser.setText(parms != null ? parms.user : "");
    txtPassword.setText(parms != null ? parms.password : "");
    txtSchema.setText(parms != null ? parms.schema : "");
    txtCommonSchema.setText(parms != null ? parms.commonSchema : "");
    // A new connection gets the same xconda default as PropertiesMgr uses on load: the system
    // property, or true.
    butXconda.setSelection(parms != null ? parms.xconda : Boolean.valueOf(System.getProperty("com.pelladex.xconda", "true")));
    butSsl.setSelection(parms != null ? parms.ssl : false);
    txtPrinter.setText(parms != null ? parms.printer : ""); 
  }

  private void createSchema(Composite container) {
    Label l = new Label(container, SWT.NONE);
    l.setText("Libreria/Schema");

    txtSchema = new Text(container, SWT.BORDER);
    txtSchema.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 2, 1));
  }

  private void createCommonSchema(Composite container) {
    Label l = new Label(container, SWT.NONE);
    l.setText("Libreria/Schema Comune (opz)");

    txtCommonSchema = new Text(container, SWT.BORDER);
    txtCommonSchema.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 2, 1));
    txtCommonSchema.setToolTipText("Inserire in questo campo la libreria comune se prevista");
  }
  
  private void createPassword(Composite container) {
    Label l = new Label(container, SWT.NONE);
    l.setText("Password");

    txtPassword = new Text(container, SWT.BORDER | SWT.PASSWORD);
    txtPassword.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 2, 1));
  }

  private void createHost(Composite container) {
    Label l = new Label(container, SWT.NONE);
    l.setText("Host");

    txtHost = new Text(container, SWT.BORDER);
    txtHost.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 2, 1));
  }

  private void createUser(Composite container) {
    Label l = new Label(container, SWT.NONE);
    l.setText("Utente");

    txtUser = new Text(container, SWT.BORDER);
    txtUser.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 2, 1));
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  private void removeData() throws BackingStoreException {
    preferences.dbConnections.remove(actConn);

    actConn = "";
    setData();
  }

  private void saveData() throws BackingStoreException {
    // computeIfAbsent makes a new entry when actConn is not yet a key, so renaming in the combo
    // adds a connection and leaves the old one in place.
    PropertiesMgr.DBConnParms conn = preferences.dbConnections.computeIfAbsent(actConn, PropertiesMgr.DBConnParms::new);
    conn.host = txtHost.getText();
    conn.password = txtPassword.getText();
    conn.schema = txtSchema.getText();
    conn.commonSchema = txtCommonSchema.getText();
    conn.user = txtUser.getText();
    conn.printer = txtPrinter.getText();
    conn.xconda = butXconda.getSelection();
    conn.ssl = butSsl.getSelection();
    preferences.actConnection = conn;

    // The two global flags are saved together with the connection, whatever connection was edited.
    preferences.autologon = butAutologon.getSelection();
    preferences.intAccess = butIntAccess.getSelection();
    preferences.save();
  }

  @Override
  protected void okPressed() {
    // The dialog stays open on a validation or storage error and shows the message in the title
    // area.
    if (!checkInput())
      return;
    try {
      saveData();
    } catch (BackingStoreException e) {
      setMessage(e.getMessage(), IMessageProvider.ERROR);
      return;
    }
    super.okPressed();
  }

  protected boolean checkInput() {
    // Clears the previous message first. Each check stops at the first empty required field, or at
    // a name with a comma, and focuses it. The common schema and printer are optional.
    setMessage(null, IMessageProvider.NONE);

    if (cmbList.getText().isEmpty()) {
      cmbList.setFocus();
      setMessage("Occorre indicare il nome della connessione", IMessageProvider.ERROR);
      return false;
    }
    // The names are saved separated by commas, so a comma would split this one on reload.
    if (cmbList.getText().contains(",")) {
      cmbList.setFocus();
      setMessage("Il nome della connessione non può contenere virgole", IMessageProvider.ERROR);
      return false;
    }

    if (txtHost.getText().isEmpty()) {
      txtHost.setFocus();
      setMessage("Occorre indicare l'host a cui connettersi", IMessageProvider.ERROR);
      return false;
    }
    if (txtUser.getText().isEmpty()) {
      txtUser.setFocus();
      setMessage("Occorre indicare l'utente", IMessageProvider.ERROR);
      return false;
    }
    if (txtPassword.getText().isEmpty()) {
      txtPassword.setFocus();
      setMessage("Occorre indicare la password", IMessageProvider.ERROR);
      return false;
    }
    if (txtSchema.getText().isEmpty()) {
      txtSchema.setFocus();
      setMessage("Occorre indicare la libreria/schema", IMessageProvider.ERROR);
      return false;
    }
    return true;
  }
  
  @Override
protected void createButtonsForButtonBar(Composite parent) {
    super.createButtonsForButtonBar(parent);
    // Il pulsante mostra i parametri avanzati nascosti
    Button adv = createButton(parent, IDialogConstants.DETAILS_ID, "Avanzate", false);
    // The button disables itself once it has shown the hidden controls; closing and reopening the
    // dialog hides them again.
    adv.addListener(SWT.Selection, l -> {
      lPrinter.setVisible(true);
      txtPrinter.setVisible(true);
      butXconda.setVisible(true);
      butSsl.setVisible(true);
      butIntAccess.setVisible(true);
      adv.setEnabled(false);
    });
  }
}
