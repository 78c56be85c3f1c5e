import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ProgramCloseListener extends WindowAdapter {//window listener for the close 'x' button
    final goodsRandomizer randomizer;

    ProgramCloseListener(goodsRandomizer randomizer){
        this.randomizer = randomizer;
    }

    /**
     * Ends the program without renaming anything, so Goods.ini stays unchanged.
     */
    public void windowClosing(WindowEvent e) {
        randomizer.goodsFrame.dispose();//window close listener
        System.exit(0);
    }
}
