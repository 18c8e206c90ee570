/*
 * Shows a dialog that lets the user pick one of the saved connections held in a PropertiesMgr. The
 * combo is filled from the map's keys in insertion order. On OK the chosen entry becomes the
 * manager's active connection. On cancel, autologon is switched off only in memory, because this
 * dialog never calls save.
 */
package com.pelladex.common.db.internal;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PropertiesChooserUI extends TitleAreaDialog {

  private Combo cmbList;
  private final PropertiesMgr preferences;

  public PropertiesChooserUI(Shell parentShell, PropertiesMgr preferences) {
    super(parentShell);
    this.preferences = preferences;
  }

  @Override
  public void create() {
    super.create();
    setTitle("Scelta della connessione");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);

    Composite container = new Composite(area, SWT.NONE);
    container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

    GridLayout layout = new GridLayout(2, false);
    container.setLayout(layout);

    createList(container);
    setData();
    // Preselects the active connection by name, or else the first item; with no saved connections
    // the combo stays empty.
    if (preferences.actConnection != null) {
      cmbList.setText(preferences.actConnection.name);
    } else
      cmbList.select(0);
    return area;
  }

  private void createList(Composite container) {
    Label l = new Label(container, SWT.NONE);
    l.setText("Nome connessione");

    cmbList = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
    cmbList.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false));
  }

  protected void setData() {
    String[] items = preferences.dbConnections.keySet().toArray(new String[0]);
    if (items.length > 0)
      cmbList.setItems(items);
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  @Override
  protected void okPressed() {
    // The read-only combo's text is a map key, so the lookup is null only when nothing is
    // selected; the dialog then stays open with an error instead of closing.
    PropertiesMgr.DBConnParms parms = preferences.dbConnections.get(cmbList.getText());
    if (parms == null) {
      setMessage("Occorre selezionare la connessione", IMessageProvider.ERROR);
      return;
    }
    preferences.actConnection = parms;

    super.okPressed();
  }

  @Override
  protected void cancelPressed() {
    preferences.autologon = false;
    super.cancelPressed();
  }
}
