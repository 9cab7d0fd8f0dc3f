/*
 * Feeds key codes to a NamedBase field and a TextEntry through keyPressed and checks the resulting
 * text, editing state and displayed form.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Text editing in the fields: multi-tap letters on the digit keys, typed characters, deletion,
 * the size limit, and the masked password entry.
 */
public class WidgetTextTest {

    @Test
    public void multiTapTypesLettersAndClearDeletes() {
        // The 4 caps the text at four characters, which the later size-limit assertion relies on.
        NamedBase field = new NamedBase("", 4);
        field.setInputModes(new String[] {"abc"});
        field.keyPressed('2');
        field.keyPressed('2');
        assertEquals("b", field.getText());
        assertTrue(field.isEditing());
        // A different digit ends the pending letter, so this press appends a letter instead of
        // replacing 'b'.
        field.keyPressed('3');
        assertEquals("bd", field.getText());
        field.commitText();
        assertFalse(field.isEditing());
        field.keyPressed('x');
        field.keyPressed('y');
        // After commitText, characters are inserted directly; 'z' is dropped because four
        // characters are already present.
        field.keyPressed('z');
        assertEquals("size limit", "bdxy", field.getText());
        field.keyPressed(KeyCodes.KEY_DELETE);
        assertEquals("bdx", field.getText());
        assertEquals(3, field.getCursorPosition());
    }

    @Test
    public void passwordEntryIsMasked() {
        TextEntry entry = new TextEntry();
        entry.setStyle(65536);
        entry.keyPressed('p');
        entry.keyPressed('w');
        entry.keyPressed('1');
        // Key 8 removes the last character, which leaves "pw".
        entry.keyPressed(8);
        assertEquals("pw", entry.getText());
        assertEquals("**", entry.getDisplayText());
    }
}
