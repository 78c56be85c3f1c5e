import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class BackupCloseListener extends WindowAdapter {//window listener for the close 'x' button
    final goodsRandomizer randomizer;

    BackupCloseListener(goodsRandomizer randomizer){
        this.randomizer = randomizer;
    }

    /**
     * Ends before any rename, so no backup is swapped in.
     */
    public void windowClosing(WindowEvent e) {
        randomizer.goodsFrame.dispose();//window close listener
        System.exit(0);
    }
}
