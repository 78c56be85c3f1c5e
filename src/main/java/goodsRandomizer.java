import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Random;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

/**
 * <p>Description: Randomizes the commodity prices in Goods.ini,
 *  or restores a backup of Goods.ini.</p>
 */

public class goodsRandomizer{

           /**
            * Restore mode replaces this with a list of backup file names. finishAction and
            * FileSelectListener both read its selection.
            */
           JList myList = new JList();
           JFrame goodsFrame = new JFrame();

           /**
            * End-of-file marker shared by both read passes over Goods.ini. It is set when readLine
            * returns null.
            */
           private Boolean endOfFile = false;
           private JScrollPane scrollPane1, scrollPane2;
           private String myComm = "";
           private JButton finishBackup = new JButton("Backup File");
           private JButton cancelButton = new JButton("Cancel");
           private boolean success;
           private PrintWriter output = null;
           /**
            * pricesFound fills prices in the first pass and priceCount reads them back in the second.
            * Both passes must visit the same commodity entries in the same order.
            */
           private int count, pricesFound = 0, priceCount = 0;
           BufferedReader input = null;
           /**
            * While growing it always keeps one spare slot at the end, which is cut off after the
            * first pass.
            */
           private String[] prices = new String[1];
           private JButton finishButton = new JButton("Finish");
           JTextArea fileText = new JTextArea(25,50);
           /**
            * The fraction picked in the dialog, e.g. 0.1 for 10%. percentChange may store it
            * negated, and that sign carries over to later calls.
            */
           private double pricePercent = 0;
           private File goodsFileNew = new File("Goods.new");
           private File goodsFileOrig = new File("Goods.ini");
           private File fileLister =  new File(System.getProperty("user.dir"));
           private Random randomNum = new Random();
           private String[] fileList = new String[1], backupFiles = new String[1];
           /**
            * Taken once at construction, so the backup name uses the program's start time, not the
            * moment Finish is pressed.
            */
           private Calendar myCalendar = Calendar.getInstance();
           private Object[] priceOptions = {"5%", "10%", "25%", "50%"};
           private Object[] programOptions = {"Randomize Commodity Prices", "Restore a Backup", "Cancel"};

           /**
            * Action listener for the GUI buttons
            */
           static class finishAction extends AbstractAction
           {
                /**
                 * AbstractAction is serializable, hence the fixed version id.
                 */
                static final long serialVersionUID = 1234567890;
   	       final goodsRandomizer randomizer;//enclosing randomizer

               finishAction(goodsRandomizer randomizer)
               {
                   this.randomizer = randomizer;
               }

               /**
                * One instance is added per button. The event source decides whether to apply the
                * randomized file, swap in a backup or quit.
                */
               public void actionPerformed(ActionEvent e)
               {
                   if(e.getSource() == randomizer.finishButton)//check if the finish button sent the event
                   {
                      try
                      {
                        // Both streams are closed so no handle stays open on the files renamed
                        // below.
                        randomizer.input.close();//close the file readers
                        randomizer.output.close();
                      }
                      catch(IOException IO){
                                System.out.println("Error on file close: " + IO.getMessage() + " " + IO.getClass());
                      }
                      // Goods.ini is moved aside first so its name is free for Goods.new. The
                      // backup is named "(" + start time in milliseconds + ")Goods.ini.backup",
                      // e.g. "(12345)Goods.ini.backup", and that suffix is what restore mode
                      // lists.
                      boolean success = randomizer.goodsFileOrig.renameTo(new File("(" + randomizer.myCalendar.getTimeInMillis() + ")" + "Goods.ini.backup"));//backup the file
                      if(success == false){
                                System.out.println("File was not succesfully renamed");
                      }
                      // Rename failures are only printed. The program exits below in every case.
                      success = randomizer.goodsFileNew.renameTo(randomizer.goodsFileOrig);//rename the file
                      if(success == false){
                                System.out.println("File was not succesfully renamed");
                      }
                      randomizer.goodsFrame.dispose();//close the GUI
                      System.exit(0);//terminate the app
                   }else{//else if the backup button sent the event
                     if(e.getSource() == randomizer.finishBackup){
                         // This needs an entry to be selected; index 0 is selected when the list
                         // is built.
                         File backupFile = new File((randomizer.myList.getSelectedValue().toString()).trim());//get the selected backup file
                         // Three-step swap through Goods.new: Goods.ini becomes Goods.new, the
                         // backup becomes Goods.ini, then Goods.new takes the backup's name. The
                         // replaced file is kept under the backup's name.
                         randomizer.success = randomizer.goodsFileOrig.renameTo(randomizer.goodsFileNew);
                         if(randomizer.success == false){
                           System.out.println("File was not succesfully renamed");
                         }
                         randomizer.success = backupFile.renameTo(randomizer.goodsFileOrig);
                         if(randomizer.success == false){
                           System.out.println("File was not succesfully renamed");
                         }
                         randomizer.success = randomizer.goodsFileNew.renameTo(backupFile);
                         randomizer.goodsFrame.dispose();
                         if(randomizer.success == false){
                           System.out.println("File was not succesfully renamed");
                         }
                         randomizer.goodsFrame.dispose();
                         System.exit(0);
                     }else{//else the cancel button was sent the event
                       // An event from any other source returns without doing anything.
                       if(e.getSource() == randomizer.cancelButton){//close the program
                         randomizer.goodsFrame.dispose();
                         System.exit(0);
                       }//end of if statements
                     }
                   }
               }
           }
           /**
           * decision statement for the percentange of price change
           * @param comm original price of the commodity
           */
           public int percentChange(int comm){
               // The result is never below 1. Prices 0 and 1 are raised by one, to 1 and 2, so a
               // change can still show, e.g. 2 at 5% gives 2 going up or 1 going down.
               if((comm == 0) || (comm == 1)){//prices of 0 or 1 are raised by one first
                 comm++;
               }
               // Taken for 51 of the 100 values. The negation is written back to pricePercent, so
               // the next call starts from the opposite sign. E.g. 200 at 0.1 gives 200 + 200 *
               // -0.1 = 180 here.
               if(randomNum.nextInt(100) < 51){
                 pricePercent = pricePercent * -1;
                 comm = (int)(comm + (comm * pricePercent));
                 if(comm == 0){
                   return 1;
                 }else{
                   return comm;
                 }
               }else{
                   // Uses pricePercent with whatever sign it currently holds: 200 gives 220 at 0.1
                   // but 180 at -0.1. Both casts truncate toward zero.
                   if((int)(comm * (1 + pricePercent)) == 0){
                     return 1;
                   }else{
                     return (int)(comm * (1 + pricePercent));
                 }
               }
           }
           /**
           * Listener for the JList file selector box
           */
           MouseListener mouseChangeListener = new FileSelectListener(this);
           /**
           * program option dialog
           */
           public goodsRandomizer() {
               // The returned index follows programOptions order. Closing the dialog returns -1,
               // which falls through to the exit branch at the end.
               int newChoice = JOptionPane.showOptionDialog(null,
                                        "What do you want to do??",
                                        "Coomodity Randomizer Options",
                                        JOptionPane.YES_NO_CANCEL_OPTION,
                                        JOptionPane.QUESTION_MESSAGE,
                                        null,
                                        programOptions,
                                        programOptions[1]);
               if(newChoice == 0){//check if the program is in randomize mode
           		   JTextArea CommFileOrig = new JTextArea(30,35);//original file view (read only)
                   CommFileOrig.setEditable(false);
           		   JTextArea CommFileFixed = new JTextArea(30,35);//new file view (read only)
                   CommFileFixed.setEditable(false);
                   int choice = JOptionPane.showOptionDialog(null,
                                    "How much do you want to change the prices by??",
                                    "Price options",
                                    JOptionPane.YES_NO_CANCEL_OPTION,
                                    JOptionPane.QUESTION_MESSAGE,
                                    null,
                                    priceOptions,
                                    priceOptions[1]);
                   if(choice == 0){//if the price to change is 5%
                       pricePercent = 0.05;
                   }else{
                       if(choice == 1){//if price is 10%
                           pricePercent = 0.1;
                       }else{
                           if(choice == 2){//if price is 25%
                               pricePercent = 0.25;
                           }else{
                               // Reached for index 3 and also for a closed dialog (-1).
                               pricePercent = 0.5;//if the price is 50%
                           }//end of if statement
                       }//end of if statement
                   }//end of if statement
                   /////////////////////////
                   //grab all the original prices from the goods.ini file
                   try{
                     // Relative to the working directory, like every file name here.
                     input = new BufferedReader(new FileReader(goodsFileOrig));
                   }catch(IOException newe){
                     JOptionPane.showMessageDialog(null,"Error reading Goods.ini: " + newe.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                     goodsFrame.dispose();
                     System.exit(0);
                   }
                   // First pass only computes new prices; Goods.ini is not changed.
                   do{
                     try{
                         myComm = input.readLine();//read in the line from the goods.ini
                         if(myComm != null){//if string is not null
                             CommFileOrig.append(myComm + "\n");//make a copy to store the file until it is written
                         }
                     }catch(java.io.IOException IO){
                         JOptionPane.showMessageDialog(null, "Error reading Goods.ini: " + IO.getMessage() + "\n" + "Now Exiting", "Error", JOptionPane.ERROR_MESSAGE);
                         goodsFrame.dispose();
                         System.exit(0);
                     }
                     if(myComm == null){//check to see if the line read is null
                         endOfFile = true;
                     }else{
                         if(myComm.startsWith("nickname = commodity")){//if its part of the commodity portion of goods.ini
                             // Each line starting "nickname = commodity" must be followed by at
                             // least four lines, the fourth being the price. Read errors here are
                             // ignored.
                             for(count = 0; count < 4; count++){//read 4 lines up to the price line
                             try{
                                 myComm = input.readLine();
                                 CommFileOrig.append(myComm + "\n");
                             }catch(java.io.IOException IO){}
                             }
                             // The price line must have an 8-character prefix such as "Price = "
                             // followed by an integer, e.g. "Price = 120". Anything else throws
                             // NumberFormatException, which nothing here catches.
                             prices[pricesFound] = "Price = " + percentChange(Integer.parseInt(myComm.substring(8, myComm.length())));//make a new string with site price
                             pricesFound++;//increment the line in the line array
                             // The array grows by one after each store, so the next free slot is
                             // always the last one.
                             String[] tempPrices = prices;
                             prices = new String[tempPrices.length + 1];//extend the array
                             System.arraycopy(tempPrices, 0, prices, 0, tempPrices.length);
                         }
                     }
                   }while(endOfFile == false);//run until the end of the file
                   String[] tempPrices = prices;
                   // Drops the spare slot; if no commodity was found the array ends up empty.
                   prices = new String[tempPrices.length - 1]; //shrink the array
                   System.arraycopy(tempPrices, 0, prices, 0, tempPrices.length - 1);
                   //////////////////////////
                   try{
                     input.close();//close the file
                   }catch(IOException e){
                     JOptionPane.showMessageDialog(null,"Error closing Goods.ini: " + e.getMessage() + "\n" + "Cannot continue, now exiting", "Error", JOptionPane.ERROR_MESSAGE);
                     goodsFrame.dispose();
                     System.exit(0);
                   }
                   //////////////////////////
                   try{
                     // Second pass reads again from the start and copies every line to Goods.new,
                     // replacing only the price lines.
                     input = new BufferedReader(new FileReader(goodsFileOrig));//reopen the file to read from
                   }catch(IOException e){
                       JOptionPane.showMessageDialog(null, "Error reading Goods.ini: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                       goodsFrame.dispose();
                       System.exit(0);
                   }
                   try{
                         //copy to an output
                         output = new PrintWriter(new BufferedWriter(new FileWriter(goodsFileNew)));
                   }catch(IOException e){
                       JOptionPane.showMessageDialog(null, "Error opening Goods.new: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                       goodsFrame.dispose();
                       System.exit(0);
                   }
                   // This reset is required, or the second loop would stop after its first line.
                   endOfFile = false;
                   do{
                     try{
                         myComm = input.readLine();//read in the line
                         if(myComm != null){//if string is not null
                             output.println(myComm);//write out to the file
                             CommFileFixed.append(myComm + "\n");//append to new goods view
                         }
                     }catch(java.io.IOException IO){
                         JOptionPane.showMessageDialog(null, "Error reading Goods.ini: " + IO.getMessage() + "\n" + "Now Exiting", "Error", JOptionPane.ERROR_MESSAGE);
                         goodsFrame.dispose();
                         System.exit(0);
                     }
                     if(myComm == null){
                         endOfFile = true;
                     }else{//else if line contains steady commodity
                         if(myComm.startsWith("nickname = commodity")){
                             // Three lines copied plus the one skipped below match the four read
                             // per entry in the first pass, so change both together.
                             for(count = 0; count < 3; count++){//read in the next three lines
                             try{
                                 myComm = input.readLine();
                                 output.println(myComm);//write out to Goods.new
                                 CommFileFixed.append(myComm + "\n");//append to the new goods view
                             }catch(java.io.IOException IO){//catch any write errors
                                 JOptionPane.showMessageDialog(null, "Error writting to Goods.new: " + IO.getMessage() + "\n" + "Now Exiting", "Error", JOptionPane.ERROR_MESSAGE);
                             }
                             }
                             try{
                             input.readLine();//skip the old price line
                             // priceCount follows the order pricesFound used, so the n-th commodity
                             // gets the n-th computed price.
                             output.println(prices[priceCount]);//write the site low price where the old price was
                             CommFileFixed.append(prices[priceCount] + "\n");//add site price to the list
                             priceCount++;//increment the price array
                             }catch(Exception IO){
                                 JOptionPane.showMessageDialog(null, "Error writting to Goods.new: " + IO.getMessage() + "\n" + "Now Exiting", "Error", JOptionPane.ERROR_MESSAGE);
                             }
                         }
                     }
                   }while(endOfFile == false);
                   try{
                     // Goods.new is complete only after this close; Finish then renames it.
                     output.close();//close the output
                   }catch(Exception e){
                     JOptionPane.showMessageDialog(null,"Error closing Goods.ini: " + e.getMessage() + "\n" + "Cannot continue, now exiting", "Error", JOptionPane.ERROR_MESSAGE);
                     goodsFrame.dispose();
                     System.exit(0);
                   }
                   scrollPane2 = new JScrollPane(CommFileFixed);//attach the randomized goods preview
                   scrollPane1 = new JScrollPane(CommFileOrig);//attach the original goods.ini preview
                   // Closing the window exits without renaming, so Goods.ini is unchanged and the
                   // written Goods.new stays behind.
                   goodsFrame.addWindowListener(new ProgramCloseListener(this));//close window listener
                   goodsFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                   ////////////////////
                   //set up the containers////////////
                   Container North = new Container();
                   Container East = new Container();
                   Container West = new Container();
                   Container South = new Container();
                   ////////////////////
                   //set up the layouts////////////
                   North.setLayout(new GridLayout(1,3));//layout the top JLabels
                   South.setLayout(new GridLayout(1,3));//layout the bottom buttons
                   East.setLayout(new FlowLayout());//layout the right panel
                   West.setLayout(new FlowLayout());
                   ////////////////////
                   //add the options for the panels////////////
                   East.add(scrollPane2);//add the panel to the new goods.ini preview
                   West.add(scrollPane1);//add the panel to the original goods.ini preview
                   North.add(new JLabel("                       Goods.ini Original"));//top orignal goods label
                   North.add(new JLabel("                            "));//spacer
                   North.add(new JLabel("Goods.ini Randomized "));//add the new goods label
                   South.add(new JLabel("            "));//spacer
                   South.add(finishButton);//add the finish button
                   South.add(new JLabel("            "));//spacer
                   Container cp = goodsFrame.getContentPane();//set up the content pane
                   ////////////////////
                   //attach the layout to the content pane////////////
                   cp.setLayout(new BorderLayout());
                   cp.add(East, BorderLayout.EAST);
                   cp.add(West, BorderLayout.WEST);
                   cp.add(North, BorderLayout.NORTH);//attach the north panel
                   cp.add(South, BorderLayout.SOUTH);//attach the south panel
                   ////////////////////
                   finishButton.addActionListener(new finishAction(this));//add action listener to the finish button
                   // pack() afterwards resizes to the contents, so only the 60,60 position is
                   // kept.
                   goodsFrame.setBounds(60,60,800,600);//set the window size
                   goodsFrame.pack();
                   goodsFrame.setVisible(true);
               }else{
                   if(newChoice == 1){//if statement checking if the program is in restore option
                     ///////////////////////
                     //get the .backup files
                     if((goodsFileOrig.exists()) == false){
                         JOptionPane.showMessageDialog(null, "Error reading Goods.ini: " + "\n" + "Now Exiting", "Error", JOptionPane.ERROR_MESSAGE);
                         goodsFrame.dispose();
                         System.exit(0);
                     }
                     // Names are relative to user.dir, the same directory the renames use.
                     fileList= fileLister.list();
                     fileText.setEditable(false);
                     for(count = 0; count < fileList.length; count++){
                     // Matches the names Finish produces in randomize mode.
                     if(fileList[count].endsWith("Goods.ini.backup")){
                       // Same growth scheme as prices: the last slot is always the next free one,
                       // trimmed after the loop.
                       backupFiles[(backupFiles.length - 1)] = fileList[count];//store the backup file and grow the array
                       String[] tempFiles = backupFiles;
                       backupFiles = new String[tempFiles.length+1];
                       System.arraycopy(tempFiles, 0, backupFiles, 0, tempFiles.length);
                     }
                     }
                     String[] tempFiles = backupFiles;
                     backupFiles = new String[tempFiles.length-1];
                     System.arraycopy(tempFiles, 0, backupFiles, 0, tempFiles.length-1);
                     myList = new JList(backupFiles);//attach the JList
                     // The width of this string sets the cell width, leaving room for the
                     // timestamped names.
                     myList.setPrototypeCellValue("                                                                                           ");//set size of Jlist
                     myList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);//set single selection only
                     // Selecting entry 0 gives finishAction a value even if the user never clicks.
                     myList.setSelectedIndex(0);//specify that the zero element is selected
                     scrollPane1 = new JScrollPane(myList);//add  the jlist to the surface pane
                     scrollPane2 = new JScrollPane(fileText);//add the preview pane to the screen
                     // Closing the window here exits before any rename.
                     goodsFrame.addWindowListener(new BackupCloseListener(this));//add window listener
                     ////////////////////
                     //set up the containers////////////
                     Container North = new Container();
                     Container East = new Container();
                     Container South = new Container();
                     Container West = new Container();
                     ////////////////////
                     //set up the layout managers////////////
                     South.setLayout(new GridLayout(1,3));//add grid layuout managers
                     North.setLayout(new GridLayout(1,3));
                     /////////////////////
                     //add elements////////////
                     North.add(new JLabel("    Files to Backup"));
                     North.add(new JLabel("             "));
                     North.add(new JLabel("File Preview       "));
                     West.setLayout(new FlowLayout());
                     West.add(scrollPane1);
                     East.setLayout(new FlowLayout());
                     East.add(scrollPane2);
                     South.add(new JLabel("            "));
                     South.add(finishBackup);
                     South.add(cancelButton);
                     /////////////////////
                     //add any listeners////////////
                     finishBackup.addActionListener(new finishAction(this));//add a listener to the finish button
                     cancelButton.addActionListener(new finishAction(this));
                     // The preview loads only on a mouse click, so entry 0 shows nothing until it
                     // is clicked.
                     myList.addMouseListener(mouseChangeListener);//add mouse listener to the JList box
                     goodsFrame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
                     Container cp = goodsFrame.getContentPane();//add a content pane for layout
                     /////////////////////
                     //add control panel objects to the layout////////////
                     cp.setLayout(new BorderLayout());
                     cp.add(East, BorderLayout.EAST);
                     cp.add(West, BorderLayout.WEST);
                     cp.add(North, BorderLayout.NORTH);
                     cp.add(South, BorderLayout.SOUTH);
                     /////////////////////
                     goodsFrame.setBounds(60,60,1024,600);
                     goodsFrame.pack();
                     goodsFrame.setVisible(true);
                     // Checked after the frame is shown, so with no backups an empty list appears
                     // until the message is dismissed.
                     if(backupFiles.length == 0){
                       JOptionPane.showMessageDialog(null, "No Files To Restore: Exiting", "No Backup Error", JOptionPane.ERROR_MESSAGE);
                       goodsFrame.dispose();
                       System.exit(0);
                     }
                   } else{//if statement not triggered, must be the cancel button in the start menu
                     goodsFrame.dispose();
                     System.exit(0);
                   }//end of if statements
               }
           }

           public static void main(String[] Args) {
               new goodsRandomizer();
           }
}//end of class
