import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Fills the preview area with the selected backup file each time the list is clicked.
 */
final class FileSelectListener extends MouseAdapter {
   final goodsRandomizer randomizer;

   FileSelectListener (goodsRandomizer randomizer){
        this.randomizer = randomizer;
   }

   public void mouseClicked(MouseEvent e) {
     try{
       // Reuses the shared input field. The name is trimmed and taken relative to the working
       // directory.
       randomizer.input =  new BufferedReader(new FileReader(new File((randomizer.myList.getSelectedValue().toString()).trim())));//create a new buffer reader for the selected
     }catch(IOException inputE){                                                                            //value that is formatted properly
       JOptionPane.showMessageDialog(null, "Error Conecting to File: " + inputE.getMessage() + " -->> " + inputE.getClass(), "Error", JOptionPane.ERROR_MESSAGE);
       randomizer.goodsFrame.dispose();
       System.exit(0);
     }
     String reader = "";
     // Cleared first so the preview shows only the latest selection.
     randomizer.fileText.setText("");
     do{
        try{
             reader = randomizer.input.readLine();//read in the line
        }catch(IOException IO){
             System.out.println(IO.getMessage() + " -->> " + IO.getClass());
             reader = null;//stop reading, or the last line would be appended forever
        }
        if(reader != null){
             randomizer.fileText.append(reader + "\n");//append the line from the text file
        }
     }while(reader != null);
     try{
       randomizer.input.close();//close the buffered reader
     }catch(Exception closeE){
       JOptionPane.showMessageDialog(null, "Error Conecting to File: " + closeE.getMessage() + " -->> " + closeE.getClass(), "Error", JOptionPane.ERROR_MESSAGE);
       randomizer.goodsFrame.dispose();
       System.exit(0);
     }
   }
}
