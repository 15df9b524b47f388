/*
 * Maps class numbers to the static cinitclone and clears methods of the application's classes.
 * Each class registers its number through regClass, as ListPage does with 2 in its static
 * initializer, and the class-wide vector of registered numbers is given to the Stack superclass
 * when a Static is made. cinitclones and clears then dispatch one number at a time; 1 and 10 both
 * reach AppController, and numbers outside 0 to 36 do nothing.
 */
package app.archive;

import java.util.Vector;

import d.chen.AppController;
import archive.chen.AppCore;
import lib.Stack;

public final class Static extends Stack {

    /**
     * Numbers in registration order; regClass does not check for repeats.
     */
    private static Vector staticvector = new Vector();

    /**
     * Called from static initializers, so a number appears once its class has been initialized; a
     * number with no case below is kept but ignored by the dispatchers.
     */
    public static void regClass(int number)
    {
        staticvector.addElement(new Integer(number));
    }

    /**
     * Passes the one class-wide vector to Stack; no per-instance list is made here.
     */
    public Static()
    {
        super(staticvector);
    }

    /**
     * Runs the cinitclone of the numbered class to set its static defaults, as ListPage's sets
     * rightHand to true.
     */
    public final void cinitclones(int number)
    {
        switch(number)
        {
            case 0: AppCore.cinitclone(); return;
            case 1: AppController.cinitclone(); return;
            case 2: ListPage.cinitclone(); return;
            case 3: PageCache.cinitclone(); return;
            case 4: DeflaterEngine.cinitclone(); return;
            case 5: NoteEditor.cinitclone(); return;
            case 6: FileStore.cinitclone(); return;
            case 7: IdleWatcher.cinitclone(); return;
            case 8: ItemLoader.cinitclone(); return;
            case 9: BlockReader.cinitclone(); return;
            case 10: AppController.cinitclone(); return;
            case 11: SettingsForm.cinitclone(); return;
            case 12: ArchiveBrowser.cinitclone(); return;
            case 13: MessageCanvas.cinitclone(); return;
            case 14: NullLiteral.cinitclone(); return;
            case 15: CanvasView.cinitclone(); return;
            case 16: TextParser.cinitclone(); return;
            case 17: EntryFormatter.cinitclone(); return;
            case 18: DeflateStream.cinitclone(); return;
            case 19: ErrorReporter.cinitclone(); return;
            case 20: LoopBase.cinitclone(); return;
            case 21: FileCopier.cinitclone(); return;
            case 22: FileKeeper.cinitclone(); return;
            case 23: FolderOps.cinitclone(); return;
            case 24: GlyphCache.cinitclone(); return;
            case 25: GroupQueue.cinitclone(); return;
            case 26: ByteCharDecoder.cinitclone(); return;
            case 27: HistoryRecord.cinitclone(); return;
            case 28: BaseCanvas.cinitclone(); return;
            case 29: JobRunner.cinitclone(); return;
            case 30: BrowserTask.cinitclone(); return;
            case 31: JarReader.cinitclone(); return;
            case 32: JarViewer.cinitclone(); return;
            case 33: KeyFilter.cinitclone(); return;
            case 34: TextBuffer.cinitclone(); return;
            case 35: XmlReader.cinitclone(); return;
            case 36: yun.cinitclone(); return;
            // Numbers without a case are ignored silently.
            default:
                break;
        }
    }

    /**
     * Counterpart of cinitclones that calls the class's clears, as ListPage's drops icons, zeroes
     * the colors and clears rightHand.
     */
    public final void clears(int index)
    {
        // Uses the same numbering as cinitclones, so a new class needs a case in both switches.
        switch(index)
        {
            case 0: AppCore.clears(); return;
            case 1: AppController.clears(); return;
            case 2: ListPage.clears(); return;
            case 3: PageCache.clears(); return;
            case 4: DeflaterEngine.clears(); return;
            case 5: NoteEditor.clears(); return;
            case 6: FileStore.clears(); return;
            case 7: IdleWatcher.clears(); return;
            case 8: ItemLoader.clears(); return;
            case 9: BlockReader.clears(); return;
            case 10: AppController.clears(); return;
            case 11: SettingsForm.clears(); return;
            case 12: ArchiveBrowser.clears(); return;
            case 13: MessageCanvas.clears(); return;
            case 14: NullLiteral.clears(); return;
            case 15: CanvasView.clears(); return;
            case 16: TextParser.clears(); return;
            case 17: EntryFormatter.clears(); return;
            case 18: DeflateStream.clears(); return;
            case 19: ErrorReporter.clears(); return;
            case 20: LoopBase.clears(); return;
            case 21: FileCopier.clears(); return;
            case 22: FileKeeper.clears(); return;
            case 23: FolderOps.clears(); return;
            case 24: GlyphCache.clears(); return;
            case 25: GroupQueue.clears(); return;
            case 26: ByteCharDecoder.clears(); return;
            case 27: HistoryRecord.clears(); return;
            case 28: BaseCanvas.clears(); return;
            case 29: JobRunner.clears(); return;
            case 30: BrowserTask.clears(); return;
            case 31: JarReader.clears(); return;
            case 32: JarViewer.clears(); return;
            case 33: KeyFilter.clears(); return;
            case 34: TextBuffer.clears(); return;
            case 35: XmlReader.clears(); return;
            case 36: yun.clears(); return;
            default:
                break;
        }
    }
}
