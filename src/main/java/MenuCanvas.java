/*
 * Runs the game's menu screen. A background thread repaints about every 20 ms while finish is
 * true, and paint picks one of four views from the flags levels_set, edit and res, falling back to
 * the main item list. keyPressed moves the cursor and changes those flags. To leave the menu, it
 * stops the thread and calls Main to load a game, start a chosen level, show the help or about
 * form, or exit. Progress is read from a single four-byte record in the balls_lvl record store
 * whenever the menu is built, started or shows a result.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MenuCanvas extends Canvas implements Runnable, CommandListener
{
    /**
     * A null buffer means buildBackground makes a new random gradient on the next paint.
     */
    private Image buffer;                       // Буфер графики
    private Random random = new Random();                     // Генератор случайных чисел
    private Image image_logo = null;                          // Логотип игры
    private Main main = null;                                 // Экземпляр основного класса
    private BallCanvas gameCore = null;                       // Связь с ядром левела
    private volatile Thread thread = null;                    // Поток меню
    /**
     * The run loop reads this flag on the menu thread, and stopThread clears it from the key-event
     * thread. volatile makes the cleared value visible to the loop so repainting ends.
     */
    private volatile boolean finish = false;                  // Поток меню работает ? да/нет...
    /**
     * point is 1-based, from 1 to itemCount, and follows the on-screen order. With five items the
     * order is New game, Continue, Help, About, Exit; with six, Levels comes third.
     */
    private int point = 1;                                    // Позиция курсора в меню
    /**
     * 1 while the new-game confirmation is shown. Key -6 or -7 sets it back to 0.
     */
    private int edit = 0;                                     // Запрос подтверждения новой игры
    private int width = 0;                                    // Ширина экрана устройства
    private int height = 0;                                   // Высота экрана устройства
    private Form help;                                        // Справка
    private Form about;                                       // Об игре
    private Command OK;                                       // Команда возврат в меню...
    private long points = 0l;                                 // Набранные очки за игру
    /**
     * Set by showResult and cleared by key -6.
     */
    private boolean res=false;                                // Показ результата игры
    private int hit=0;                                        // Отскоки шарика
    /**
     * While true, UP and DOWN move spot instead of point, and the item list's switch is skipped.
     */
    private boolean levels_set=false;                         // Таблица уровней
    /**
     * A 0-based level index kept within 0..maxlvl. It is shown on screen as spot + 1 and passed
     * unchanged to newGame.
     */
    private int spot=0;                                       // указатель на пункт уровня
    /**
     * Loaded from byte 2 of the record. drawMenuItems lays out six rows only when it is 1.
     */
    private int lvl = 0;                                      // 1 - показывать пункт "Уровни"
    /**
     * Loaded from byte 0 of the record. When it is 0, the list shows no levels and FIRE there
     * starts nothing.
     */
    private byte maxlvl = 0;                                  // максимальный левел
    /**
     * paint recomputes listTop, and the new value takes effect on the next frame. listEnd is one
     * past the highest level drawn so far and only ever grows.
     */
    private int listTop = 0;                                  // первый показанный пункт списка уровней
    private int listEnd;                                      // конец показанной части списка уровней
    /**
     * A running sum of the '0' and '1' key codes; a sum of exactly 194 marks the cheat as entered.
     */
    private int cheat=0;                                      // сравнение с чит кодом...
    /**
     * 1 after a game is started from the level list, 0 after a confirmed new game. When it is 1,
     * the result view omits the rating line.
     */
    private byte passed = 0;                                  // игра начата с выбранного уровня
    /**
     * 5 or 6, taken from byte 1 of the record. The constructor and startMenu replace a stored 0
     * with 5.
     */
    private int itemCount;                                    // Число пунктов меню
    static final String NAME_LVL = "balls_lvl";               // Название базы данных с сохраненными уровнями
    /**
     * The store is opened and closed around each read. rec_id holds the id of the record just read
     * or added.
     */
    private RecordStore rs;
    private int rec_id;
    //===========================================================================================//
    //====================================== Конструктор меню ===================================//
    //===========================================================================================//
    public MenuCanvas(Main main)
    {
        this.main = main;
        // Устанавливаем полноэкранный режим
        setFullScreenMode(true);
        // Подгружаем логотип игры
        try { image_logo = Image.createImage("/img/logo.png"); }
        catch(Exception e){ System.err.println("=menu="); }
        // Ширина экрана
        width = getWidth();
        // Высота экрана      
        height = getHeight();
        // Позиция курсора
        point = 1;
        // Ядро игрового процесса
        gameCore = new BallCanvas();
        // Выход из раздела
        OK = new Command("Выход",Command.BACK, 0);
        // Справка и сведения об игре
        help = new Form("Помощь");
        about = new Form("Об игре");
        // Число пунктов меню
        itemCount = 5;
        // Позиция курсора в уровнях
        spot=0; 
        // База для сохранения уровней
        try {        
            // These defaults are written when the store is empty. All four values are 0, and the
            // check after the try turns itemCount into 5.
            byte[] data = {0,0,0,0};
            rs = RecordStore.openRecordStore(NAME_LVL, true);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            // An empty store gets this zero record so later reads find one. Otherwise, only the
            // first record the enumeration returns is used.
            if(re.numRecords() == 0) rec_id = rs.addRecord(data, 0, data.length);
            else {
                rec_id = re.nextRecordId();
                data = rs.getRecord(rec_id);
                // Record layout: byte 0 is maxlvl, byte 1 is itemCount, byte 2 is lvl and byte 3
                // is passed.
                maxlvl = data[0];
                itemCount = data[1];
                lvl = data[2];
                passed = data[3];
            }
            // If a store call throws RecordStoreException, the remaining steps are skipped and the
            // field values already set remain.
            rs.closeRecordStore();
        } catch(RecordStoreException ex) {}
        // Если число пунктов не сохранено
        if(itemCount == 0) { itemCount=5; }
    }
    //===========================================================================================//
    //========================================== startMenu() ====================================//
    //===========================================================================================//
    public final void startMenu()
    {
        // Разрешаем работу потока
        finish = true;
        // Запускаем новый поток
        thread = new Thread(this);
        // Стартуем поток
        thread.start();  
        // База для сохранения уровней
        try {        
            // The record is reread each time the menu is entered, so changes to it since the last
            // read are picked up.
            byte[] data = {0,0,0,0};
            rs = RecordStore.openRecordStore(NAME_LVL, true);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            if(re.numRecords() == 0) rec_id = rs.addRecord(data, 0, data.length);
            else {
                rec_id = re.nextRecordId();
                data = rs.getRecord(rec_id);
                maxlvl = data[0];
                // Unlike the constructor, this takes itemCount and lvl only when maxlvl is above
                // 0. With maxlvl 0, the values already in memory stay.
                if (maxlvl>0) {      
                    itemCount = data[1];        
                    lvl = data[2];
                }
                // passed is reread whatever maxlvl is.
                passed = data[3];
            }
            rs.closeRecordStore();
        } catch(RecordStoreException ex) {}
        // Если число пунктов не сохранено
        if(itemCount == 0) { itemCount=5; }
        // Фон будет создан заново
        buffer = null;
        // Together with clearing buffer just above, each entry to the menu gets a fresh random
        // background on its next paint.
        setFullScreenMode(true);
    }
    //===========================================================================================//
    //======================= метод выполняемый потоком run() ===================================//
    //===========================================================================================//
    public final void run()
    {
        // Перерисовываем, пока меню активно
        while (finish)
        {
          // Отрисовка
          repaint();
          // The 20 ms sleep caps redraws near 50 per second. After stopThread clears finish, the
          // loop ends within one more sleep.
          try { Thread.sleep(20); }
          catch(Exception e)
          {
            System.err.println("Class Menu "+" metod run()");
          }
        }
    }
    //===========================================================================================//
    //============================= stopThread() ================================================//
    //===========================================================================================//
    private void stopThread() { finish = false; thread = null; System.gc(); }
    //===========================================================================================//
    //===================== paint() метод отрисовки графического ================================//
    //===========================================================================================//
    public final void paint(Graphics gr)
    {
        // The background is drawn first on every frame and the chosen view paints over it. The
        // views are tested in order: level list, then confirmation, then result, then the item
        // list.
        gr.drawImage(buildBackground(), 0, 0, 0);
        //==========================================================================================//
        //                                                   Уровени                                //
        //==========================================================================================//
        if(levels_set==true)
        {
            gr.setColor(0xafb4fe);
            gr.fillRect(0, 0, getWidth(),getHeight());
            gr.setColor(0xffffff);
            gr.drawString("Меню", getWidth()-2, getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
            gr.drawString("Назад", 2, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
            // With maxlvl 0, this message is shown instead of any level rows.
            if(maxlvl==0) gr.drawString("Уровней нет...", 2,getHeight()/2, Graphics.BOTTOM | Graphics.LEFT);
            else
            for(int level=listTop,h=0; level<=maxlvl; level++)
            {
                // The selected level is drawn in white and the others in black.
                if(spot==level) gr.setColor(0xffffff); else gr.setColor(0x000000);
                // These two lines leave listTop at the smaller of spot and listEnd. The loop has
                // already read listTop, so the new start applies on the next frame. For example,
                // spot 5 with listEnd 14 makes the next frame start at level 5, which puts the
                // selection on the top row.
                if(spot>=listEnd) listTop=listEnd;
                if(spot<=listEnd) listTop=spot;
                // Rows sit 20 px apart starting at y = 20 and stop 20 px above the bottom labels.
                // On a 320-px-high screen, h runs 0 to 13, giving 14 rows.
                if(h*10*2+20<getHeight()-20)
                {
                    // Levels are counted from 0 in code but numbered from 1 on screen.
                    gr.drawString(""+(level+1)+". "+"Уровень "+(level+1), 5, h*10*2+20, Graphics.BASELINE | Graphics.LEFT);
                    h++;
                    // For example, after rows for levels 0 to 13 are drawn, listEnd is 14.
                    if (listEnd<=level+1) listEnd= level+1;
                }
            }
        }
        else
        //========================================================================================//
        //                                     Новая игра                                         //
        //========================================================================================//
        if(edit==1)
        {
            // In keyPressed, key -6 confirms (the "Да" label) and key -7 cancels (the "Нет"
            // label).
            gr.setColor(0xafb4fe);
            gr.fillRect(0, 0, getWidth(),getHeight());
            gr.drawImage(buildBackground(), 0, 0, 0);
            gr.setColor(0x000000);
            gr.drawString("Начать новую игру?", 2, (getHeight()/2), Graphics.BOTTOM | Graphics.LEFT);
            gr.drawString("Нет", getWidth()-2, getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
            gr.drawString("Да", 2, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        }
        else
        //========================================================================================//
        //                                     Выиграл или проиграл                               //
        //========================================================================================//
        if(res==true)
        {
            // Shows the hit and points values stored by showResult.
            gr.setColor(0xaaaaaa);
            gr.fillRect(0, 0, getWidth(),getHeight());
            gr.setColor(0x000000);
            gr.drawString("Игра завершена!", 2, (getHeight()/2)-50, Graphics.BOTTOM | Graphics.LEFT);
            gr.drawString("Всего столкновений: ", 2, (getHeight()/2)-30, Graphics.BOTTOM | Graphics.LEFT);
            gr.drawString(""+hit, 2, (getHeight()/2)-10, Graphics.BOTTOM | Graphics.LEFT);
            gr.drawString("Набрано очков: ", 2, (getHeight()/2)+10, Graphics.BOTTOM | Graphics.LEFT);
            gr.drawString(""+points, 2, (getHeight()/2)+30, Graphics.BOTTOM | Graphics.LEFT);
            // The rating appears only when the cheat sum is not 194 and the game was not started
            // from the level list. With the cheat entered, CHEATER!!! is shown instead.
            if(cheat!=194){
                if (passed!=1) {
                    // The ranges are contiguous and half-open from 0 upward. For example, hit 12
                    // falls in 10..14 and shows the third rating, while a negative hit shows none.
                    if(hit>=0 && hit<5)  gr.drawString("Восхитительно!", 2, (getHeight()/2)+50, Graphics.BOTTOM | Graphics.LEFT);
                    if(hit>=5 && hit<10)  gr.drawString("Великолепно!", 2, (getHeight()/2)+50, Graphics.BOTTOM | Graphics.LEFT);
                    if(hit>=10 && hit<15)  gr.drawString("Замечательно!", 2, (getHeight()/2)+50, Graphics.BOTTOM | Graphics.LEFT);
                    if(hit>=15 && hit<20)  gr.drawString("Отлично!", 2, (getHeight()/2)+50, Graphics.BOTTOM | Graphics.LEFT);
                    if(hit>=20 && hit<25)  gr.drawString("Очень хорошо!", 2, (getHeight()/2)+50, Graphics.BOTTOM | Graphics.LEFT);
                    if(hit>=25 && hit<40)  gr.drawString("Хорошо!", 2, (getHeight()/2)+50, Graphics.BOTTOM | Graphics.LEFT);
                    if(hit>=40 && hit<60)  gr.drawString("Нормально!", 2, (getHeight()/2)+50, Graphics.BOTTOM | Graphics.LEFT);
                    if(hit>=60 && hit<80)  gr.drawString("Плохо!", 2, (getHeight()/2)+50, Graphics.BOTTOM | Graphics.LEFT);
                    if(hit>=80)  gr.drawString("Очень плохо!!!", 2, (getHeight()/2)+50, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
            else gr.drawString("CHEATER!!!", 2, (getHeight()/2)+50, Graphics.BOTTOM | Graphics.LEFT);

            // Key -6 dismisses this view.
            gr.drawString("OK", 2, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        }
        else
        //========================================================================================//
        //                                     Main MENU                                          //
        //========================================================================================//
        {
            // This marker appears once the cheat sum equals exactly 194.
            if(cheat==194) gr.drawString("Cheated!", 2, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
            // Each argument is how far its row starts left of the screen centre. The highlighted
            // row gets 60 instead of 40, so it sits 20 px further left.
            if(point==1)
                drawMenuItems(60, 40, 40, 40, 40, 40, gr);
            if(point==2)
                drawMenuItems(40, 60, 40, 40, 40, 40, gr);
            // With five items, the n-th argument belongs to the n-th row, so point n highlights
            // row n.
            if(itemCount==5)
            {
                if(point==3){ drawMenuItems(40, 40, 60, 40, 40, 40, gr); }
                if(point==4){ drawMenuItems(40, 40, 40, 60, 40, 40, gr); }
                if(point==5){ drawMenuItems(40, 40, 40, 40, 60, 40, gr); }
                if(point==6){ drawMenuItems(40, 40, 40, 40, 40, 60, gr); }
            }
            else
            {
                // With six items, the Levels row sits third but is drawn from the sixth argument.
                // So point 3 highlights Levels, and points 4 to 6 highlight Help, About and Exit.
                // This mapping relies on lvl being 1 exactly when itemCount is 6.
                if(point==4){ drawMenuItems(40, 40, 60, 40, 40, 40, gr); }
                if(point==5){ drawMenuItems(40, 40, 40, 60, 40, 40, gr); }
                if(point==6){ drawMenuItems(40, 40, 40, 40, 60, 40, gr); }
                if(point==3){ drawMenuItems(40, 40, 40, 40, 40, 60, gr); }
            }
        }
    }
    //===========================================================================================//
    //================================= drawMenuItems() =========================================//
    //===========================================================================================//
    private void drawMenuItems(int i, int i2, int i3, int i4, int i5, int i6, Graphics gr)
    {
        // Draws the logo at the top-left, then rows 20 px apart centred on the screen's middle. An
        // anchor of 0 means top-left for drawString in MIDP.
        gr.drawImage(image_logo, 0, 0, 0);
        if (lvl==1)
        {
            gr.drawString("Новая игра", width / 2 - i, height / 2 - 50, 0);
            gr.drawString("Продолжить", width / 2 - i2, height / 2 - 30, 0);
            gr.drawString("Уровни", width / 2 - i6, height / 2 - 10, 0);
            gr.drawString("Помощь", width / 2 - i3, height / 2 + 10, 0);
            gr.drawString("Об игре", width / 2 - i4, height / 2 + 30, 0);
            gr.drawString("Выход", width / 2 - i5, height / 2 + 50, 0);
        }
        else
        {
            gr.drawString("Новая игра", width / 2 - i, height / 2 - 50, 0);
            gr.drawString("Продолжить", width / 2 - i2, height / 2 - 30, 0);
            gr.drawString("Помощь", width / 2 - i3, height / 2 - 10, 0);
            gr.drawString("Об игре", width / 2 - i4, height / 2 + 10, 0);
            gr.drawString("Выход", width / 2 - i5, height / 2 + 30, 0);
        }
    }
    //===========================================================================================//
    //=================================== keyPressed() ==========================================//
    //===========================================================================================//
    protected final void keyPressed(int keyCode)
    {
        // gameAction maps the key to UP, DOWN or FIRE where the device defines one. The raw
        // keyCode is still used for the cheat keys and for -6 and -7.
        int gameAction = getGameAction(keyCode);
        //------------------- CHEAT --------------------//
        if(keyCode==48){cheat+=48; if(cheat>194) cheat=0;}
        // Keys 48 and 49, the '0' and '1' number keys in MIDP, add their codes to cheat, and any
        // sum above 194 resets it to 0. So exactly two presses of each, in any order, reach 194:
        // for example 48 + 49 + 48 + 49. A fifth press then restarts the count.
        if(keyCode==49){cheat+=49; if(cheat>194) cheat=0;}
        //----------------------------------------------//
        if(levels_set==true)   // если в списке уровней
        {
            // -6 or -7 closes the list, but the same key still passes through the checks below in
            // this call.
            if(keyCode==-6 || keyCode==-7) levels_set=false;
            switch (gameAction)
            {
                case Canvas.UP:
                {
                    spot--;
                    // UP from level 0 wraps to maxlvl, and DOWN past maxlvl wraps to 0.
                    if(spot<0) spot=maxlvl;
                }
                break;
                case Canvas.DOWN:
                {
                    spot++;
                    if(spot>maxlvl) spot=0;
                }
                break;
                case Canvas.FIRE:
                {
                    // passed stays 1 only in memory. showResult does not reread it, so the result
                    // after this game shows no rating line.
                    passed=1;
                    levels_set=false;
                    try {
                        // With maxlvl 0, FIRE only closes the list. Otherwise, the repaint thread
                        // is stopped before newGame replaces this screen.
                        if (maxlvl!=0) { stopThread(); main.newGame(spot); }
                    }catch(Exception ex){System.out.println(ex);}
                }
                // FIRE has left the list; the main menu below must not take it as its own.
                return;
            }
        }
        //--------- НОВАЯ ИИГРА -------------//
        if(edit==1)
        {
            // -6 confirms the new game. edit and passed are reset, Main gets cheat mode 1 if the
            // sum is 194, and the repaint thread stops. Stored progress is reset through gameCore,
            // and only then is the loading screen shown, which leads to newGame(-1).
            if(keyCode==-6)
            {
                edit=0;
                passed=0;
                if(cheat==194)main.cheat(1);else main.cheat(0);
                stopThread();
                try {
                    gameCore.resetProgress();
                    main.loadingGame(1);
                }catch(Exception ex) {}
            }
            // -7 cancels and returns to the item list.
            if(keyCode==-7) edit=0;
        }
        // Key -6 leaves the result view. This check runs after the confirmation check.
        if(res==true && keyCode==-6) res=false;
        //-----------------------------------//
        if(levels_set==false)
        {
        // This switch runs whenever the level list is closed, including right after -6 or -7
        // closed it in this same call.
        switch (gameAction)
       {
            case Canvas.UP:
             {
                point--;
                // The cursor wraps between 1 and itemCount.
                if(point<=0) point=itemCount;
             }
            break;
            case Canvas.DOWN:
             {
                point++;
                if(point>itemCount) point=1;
             }
            break;
            case Canvas.FIRE:
                // The arguments are the point values for New game, Continue, Help, About, Exit and
                // Levels, in that order. With six items, Levels takes 3 and the others move down
                // one, matching paint. For example, with six items, point 4 opens Help.
                if(itemCount==5){ selectMenuItem(1,2,3,4,5,6); }
                if(itemCount==6){ selectMenuItem(1,2,4,5,6,3); }
            break;
        }
        }
    }
    //===========================================================================================//
    //=================================== result() ==============================================//
    //===========================================================================================//
    public final void showResult(int hit1, long points1)
    {
        // Restarts the repaint thread and rereads the record before switching to the result view.
        // buffer is not cleared here, so the earlier background stays.
        finish = true;
        // Запускаем новый поток
        thread = new Thread(this);
        // Стартуем поток
        thread.start();
        // База для сохранения уровней
        try {        
            byte[] data = {0,0,0,0};
            rs = RecordStore.openRecordStore(NAME_LVL, true);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            if(re.numRecords() == 0) rec_id = rs.addRecord(data, 0, data.length);
            else {
                rec_id = re.nextRecordId();
                data = rs.getRecord(rec_id);
                // Unlike startMenu, this takes maxlvl, itemCount and lvl whatever maxlvl is, and
                // it does not reread passed. The value from the last game start therefore decides
                // whether a rating is shown.
                maxlvl = data[0];
                itemCount = data[1];
                lvl = data[2];
            }
            rs.closeRecordStore();
        } catch(RecordStoreException ex) { }
        // Setting res makes paint show the result view, which prints and grades hit and points.
        res=true;
        hit=hit1;
        points=points1;
    }
    //===========================================================================================//
    //===================================CommandAction============================================//
    //===========================================================================================//
    public final void commandAction(Command c, Displayable d)
    {
        // OK is added only to the help and about forms. main.menu() runs startMenu and shows this
        // canvas again.
        if(c==OK) main.menu();
    }
    //===========================================================================================//
    //========================================= buildBackground() ===============================//
    //===========================================================================================//
    private Image buildBackground()
    {
        // Builds a screen-sized gradient from six random values once, then reuses it until
        // startMenu clears buffer, so the colours stay steady between frames.
        if(buffer == null)
        {
            buffer = Image.createImage(this.getWidth(), this.getHeight());
            GradientRenderer.drawGradient(
            buffer.getGraphics(),
            0,
            0,
            this.getWidth(),
            this.getHeight(),
            nextRandom(),
            nextRandom(),
            nextRandom(),
            nextRandom(),
            nextRandom(),
            nextRandom());
        }
        return buffer;
    }
    //==========================================================================================//
    //=========================================== Рандом =======================================//
    //==========================================================================================//
    private int nextRandom()
    {
        // Values come out below 255, and six of them feed each new gradient.
        return Math.abs(random.nextInt()) % 255;
    }
    /**
     * Each parameter is the point value that triggers that action. Both calls pass distinct
     * values, so one point triggers at most one branch.
     */
    private void selectMenuItem(int newGame,int loadGame,int helpGame,int aboutGame,int exitGame,int levelsGame)
    {
        if(point==newGame) {
            // New game only opens the confirmation view; the game starts after -6 in keyPressed.
            edit=1;
        }
        if(point==loadGame)
        {
            // Repainting stops before Main replaces this screen. loadingGame(2) leads
            // LoadingCanvas to call newGame(-2).
            stopThread();
            if(cheat==194)main.cheat(1);else main.cheat(0);
                main.loadingGame(2);
        }
        if(point==levelsGame)
        {
            levels_set=true;
        }
        if(point==helpGame)
        {
            // deleteAll before append stops repeated visits from stacking the text. Adding the
            // same command again leaves a single OK on the form.
            help.deleteAll();
            Display.getDisplay(main).setCurrent(help);
            help.addCommand(OK);
            help.setCommandListener(this);
            help.append("Цель игры - провести шарик до выхода (для этого коснитесь звезды), не столкнувшись со стенами. \n"+
                        "Управление: джойстик или клавиши 2, 4, 6, 8 - вверх, влево, вправо и вниз соответственно.");
        }
        if(point==aboutGame)
        {
            // Follows the same pattern as help: the form is cleared, shown and then filled.
            about.deleteAll();
            Display.getDisplay(main).setCurrent(about);
            about.addCommand(OK);
            about.setCommandListener(this);
            about.append("Игра: Moving Ball \n"+
                         "Разработчик: sample_dev\n"+
                         "© 2012 Sample Studio\n"
                        );
        }
        // The repaint thread is stopped before Main destroys the MIDlet.
        if(point==exitGame)
         { stopThread(); main.exitGame(); }
    }
}
