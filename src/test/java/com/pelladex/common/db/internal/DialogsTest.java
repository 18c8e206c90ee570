/*
 * Drives the SWT connection dialogs through their widgets instead of a user. Dialogs open without
 * blocking; controls are found by walking the shell's tree in creation order and chosen by index;
 * buttons are pressed by sending a Selection event. Settings live in an in-memory
 * EclipsePreferences node, and a second PropertiesMgr read from the same node shows what okPressed
 * saved.
 */
package com.pelladex.common.db.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelladex.common.db.IDBManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.internal.preferences.EclipsePreferences;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * The connection dialogs, driven through their widgets. Needs a display (Xvfb in CI).
 */
class DialogsTest {

	@Test
	void propertiesUIChecksSavesAndDeletes() {
		EclipsePreferences node = new EclipsePreferences();
		PropertiesMgr mgr = new PropertiesMgr(node);
		PropertiesUI ui = open(new PropertiesUI(null, mgr, IDBManager.DBType.MYSQL, false));

		// With the form empty, OK keeps the shell open and only sets the first validation message.
		ui.okPressed();
		assertFalse(ui.getShell().isDisposed());
		assertEquals("Occorre indicare il nome della connessione", ui.getMessage());

		// The indexes follow creation order: combo 0 is the name and texts 0, 1, 2, 3 and 5 are
		// host, user, password, schema and printer.
		all(ui.getShell(), Combo.class).get(0).setText("local");
		List<Text> fields = all(ui.getShell(), Text.class);
		fields.get(0).setText("localhost");
		fields.get(1).setText("user");
		fields.get(2).setText("secret");
		ui.okPressed();
		assertEquals("Occorre indicare la libreria/schema", ui.getMessage());

		Text printer = fields.get(5);
		// The printer field stays hidden until the Avanzate button is pressed.
		assertFalse(printer.getVisible());
		press(ui.getShell(), "Avanzate");
		assertTrue(printer.getVisible());
		fields.get(3).setText("schema");
		printer.setText("PRT01");
		ui.okPressed();
		assertEquals(Window.OK, ui.getReturnCode());
		assertEquals("local", mgr.actConnection.name);
		// Reading the same node again proves that the password and printer were written, not only
		// held in mgr.
		PropertiesMgr saved = new PropertiesMgr(node);
		assertEquals("secret", saved.actConnection.password);
		assertEquals("PRT01", saved.actConnection.printer);

		// With true as the last argument, the dialog opens with an error message already set and
		// the fields filled from the active connection.
		PropertiesUI retry = open(new PropertiesUI(null, mgr, IDBManager.DBType.MYSQL, true));
		assertNotNull(retry.getErrorMessage());
		assertEquals("localhost", all(retry.getShell(), Text.class).get(0).getText());
		// Cancella removes the connection from mgr and empties the fields.
		press(retry.getShell(), "Cancella");
		assertTrue(mgr.dbConnections.isEmpty());
		assertEquals("", all(retry.getShell(), Text.class).get(0).getText());
		retry.close();
	}

	@Test
	void chooserSetsTheActiveConnectionOrTurnsAutologonOff() {
		PropertiesMgr mgr = new PropertiesMgr(new EclipsePreferences());
		mgr.dbConnections.put("a", new PropertiesMgr.DBConnParms("a"));
		mgr.dbConnections.put("b", new PropertiesMgr.DBConnParms("b"));
		mgr.autologon = true;

		PropertiesChooserUI ui = open(new PropertiesChooserUI(null, mgr));
		// Index 1 is b, the second connection put into the map.
		all(ui.getShell(), Combo.class).get(0).select(1);
		ui.okPressed();
		assertEquals("b", mgr.actConnection.name);
		assertTrue(mgr.autologon);

		mgr.actConnection = null;
		ui = open(new PropertiesChooserUI(null, mgr));
		// Cancelling turns autologon off and leaves no active connection.
		ui.cancelPressed();
		assertFalse(mgr.autologon);
		assertNull(mgr.actConnection);
	}

	private static <T extends Window> T open(T dialog) {
		// Without blocking, open returns at once, so the test can fill the widgets and call
		// okPressed itself.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	private static void press(Composite parent, String label) {
		// get throws NoSuchElementException when no button carries that label.
		all(parent, Button.class).stream().filter(b -> label.equals(b.getText())).findFirst().get()
				.notifyListeners(SWT.Selection, new Event());
	}

	/** The controls of that type under parent, in the order they were created. */
	private static <T extends Control> List<T> all(Composite parent, Class<T> type) {
		// Depth first: a matching composite comes before its own children.
		List<T> found = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Composite)
				found.addAll(all((Composite) c, type));
		}
		return found;
	}
}
