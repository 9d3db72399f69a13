/*
 * Runs every screen of the game from one paint method, choosing the branch with getScreenState.
 * The branches are loading in steps, the stage countdown, play, score, game over, pause, character
 * select and the pass screen. During play each paint call updates bullets, enemy bullets and
 * actors, then spawns enemies team by team from the stage script in mapData, then reads input, and
 * finally draws the scrolling layers, the depth-sorted units, the bullets and the score, time and
 * bone display. Screens and unit sub-states signal each other across frames through inherited
 * fields (actors, counts, score, stage, bones) and static GameData flags. startStage must run
 * before play so that teamState, laneParams and the wave counters exist. loadWave then moves to
 * the next wave each time the last actor of a wave is removed.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance serves all screens. Fields such as actors, bullets, enemyBullets, their counts,
 * player, score, stage, bones, font and keysPressed are used here without being declared, so they
 * come from GameCanvas. Every per-screen counter below is therefore reset by hand when its screen
 * is left, or it keeps its old value the next time that screen opens.
 */
public final class StageScreen extends GameCanvas {

    /**
     * Frame index of the player's attack animation. It counts up from 0 while GameData.attacking
     * is set and goes back to 0 when it reaches playerSprite.frameCount. Because it is static, its
     * value is kept from one StageScreen instance to the next.
     */
    private static byte playerFrame; //玩家攻击动画帧
    
    /**
     * Starts at 260, just past the right edge of the 240-pixel screen. It moves left 5 pixels on
     * each of sequenceStep 21 to 69, which is 49 steps, so the blackboard stops at 260 - 245 = 15.
     */
    private int boardX; //黑板横坐标
        
    /**
     * Countdown frames. Counts 1 to 29 draw the digits, 30 to 49 open the gate, and at 50 the
     * stage starts and the counter returns to 0.
     */
    private byte introTimer; //开始计时
    /**
     * Index of the current wave in mapData. After the last actor of the last wave is removed it
     * equals mapData.length, and from then on the play loop runs endCountdown.
     */
    private byte teamIndex; //出场敌人队列ID
    /**
     * Frames spent on screen 20. Below 90 the pass word draws frame 0 of its sheet, and afterwards
     * frame 1. It is set back to 0 when a key press leaves the screen.
     */
    private int frameCount; //过关时的screen计数器
    /**
     * Animation step of screen 20, advanced once per frame. Steps 0 to 20 walk and shoot, and from
     * 21 the win pose is shown. It is pinned at 70, and from that step a key press is accepted.
     */
    private byte sequenceStep; //过关时的screen步骤
 
    //Gameover图片和动画
    private Image gameOverBg; //GAMEOVER背景
    private Image gameOverPlayerImg; //GAMEOVER人物
    /**
     * Frames on the game-over screen. It is a byte, so it is pulled back to 29 when it reaches
     * 127. This keeps it from overflowing while the screen stays open, and keeps it at or above
     * the 29 needed for the menu and score text.
     */
    private byte gameOverTimer; //GAMEOVER计数器
    /**
     * Starts at -22, above the top edge. Timer 16 to 19 adds 30 four times, reaching 98. Timer 20
     * to 23 then bounces it to 88, 98, 88 and 98, and the word rests at 98.
     */
    private byte gameOverWordY; //GAMEOVER文字位移

    // Images and sheets of the countdown, loading, pass and role-select screens
    private Image circleImage, back1Image, countBoardImage, loadingBackImage, passBackImage, blackboardImage, passHelpWordImage, winBoyHand;
    /**
     * Sheets for the countdown digits, stage word, gate halves, loading bar, pass word, the
     * character-select tip board and eyes, and the character poses. They are loaded once and kept,
     * because releaseSprites does not touch them.
     */
    private SpriteSheet countdownSprite, stageWordSprite, gateSprite, loadingSprite, passWordSprite, actionTips, eyeBoy, eyeGirl, passBoy, passGirl;
    
    /**
     * When true, layer 2 is not drawn with the other two background layers. paint draws it after
     * the units and bullets instead, so it covers them. The value comes from column 0 of the
     * stage's mapTable row.
     */
    private boolean hasBonusLayer; //第三层背景是否绘制在最上层
    private Image boneImage; //游戏内骨头图标
    
    /**
     * True while the current wave still has enemies left to spawn. It turns false once
     * spawnedCount reaches totalEnemies. The next wave loads only when it is false and actorCount
     * has just dropped to 0.
     */
    private boolean spawnPending; //是否还有怪物要出
    /**
     * Toggled on the character-select screen. It picks the sheets in setPlayerSprites, the
     * game-over picture and its position, and which hurt-effect frame (4 or 5) is drawn.
     */
    private boolean isBoy; //是否要男主角
    private SpriteSheet broomSprite; //Gameover扫把动画    
    private SpriteSheet bulletSprites[]; //子弹动画
    private SpriteSheet lightLeftSprite; //左卡车的车灯
    private SpriteSheet lightRightSprite; //右卡车的车灯
    private SpriteSheet dizzySprite; //眩晕星星动画
    private SpriteSheet dogSprites[]; //狗跑出来的动画    
    private SpriteSheet bulletAnimSprite; //过关画面的子弹动画    
    /**
     * Indexed by unit.state, 0 to 10. The play draw also reads baseY from this sheet to build each
     * actor's depth key, so the sheet for every state on screen must be loaded.
     */
    private SpriteSheet enemySprites[] = new SpriteSheet[11]; //敌人帧动画          
    private SpriteSheet motoSprite6; //敌人6下摩托车帧动画
    private SpriteSheet motoSprite7; //敌人7下摩托车帧动画
    private SpriteSheet backSprite; //敌人8摩托车背面帧动画
    private SpriteSheet frontSprite; //敌人8摩托车正面帧动画
    private SpriteSheet leftSprite; //敌人8摩托车左面帧动画
    private SpriteSheet rightSprite; //敌人8摩托车右面帧动画
    /**
     * Indexed by unit.state and loaded for states 0 to 3. The hurt code sends only those states
     * into wind-up and attack.
     */
    private SpriteSheet attackSprites[]; //敌人攻击动画
    /**
     * Indexed by unit.state and filled for states 0 to 3 and 6 to 10. States 4 and 5 do not use
     * it, because their hurt is a shake drawn with enemySprites.
     */
    private SpriteSheet hurtSprites[] = new SpriteSheet[11]; //敌人受伤帧动画
    /**
     * Indexed by unit.state and loaded for states 0 to 3. The hurt code chooses shout only for
     * those states, and only on stages 2 to 5.
     */
    private SpriteSheet shoutSprites[] = new SpriteSheet[11]; //敌人喊叫帧动画
    private SpriteSheet gameOverWordSprite; //Gameover文字动画
    private SpriteSheet motoSprites[]; //摩托车的卡车动画
    private SpriteSheet playerSprite; //人物动画
    private SpriteSheet playerWalkSprite;   //人物走路动画
    private SpriteSheet hurtEffectSprite; //人物受伤效果动画
    private SpriteSheet passWinSprite; //过关画面人物动画

    /**
     * One row per layer: x, y and speed in pixels. x is reduced by speed every drawn frame and
     * wraps at -176. A speed of 0 draws the layer once at a fixed position.
     */
    private int laneParams[][]; // 地图背景横向滚动参数[层][x坐标, y坐标, 滚动速度]

    /**
     * Points needed on the score screen to go on to the next stage. It is set there from stage.
     */
    private int targetScore; //过关所需分数
    /**
     * Score-screen frame count. Keys are ignored until it reaches 30. On reaching 127 it is set
     * back to 30, so once unlocked the screen stays unlocked and the byte never overflows.
     */
    private byte blinkTimer; //闪烁文字计时

    /**
     * Walking figure's pixel x on screen 20. It starts at 120, drops 5 on each of steps 0 to 9 to
     * reach 70, then rises 5 on steps 10 to 14 to reach 95.
     */
    private byte slideX; // 人物x坐标
    /**
     * 0 before the stage 1 help page is shown and 1 while it is up. The next key press then leaves
     * screen 20 and sets it back to 0.
     */
    private byte stageFlag;      //开关显示帮助
    /**
     * Enemies spawned so far in the current wave, across all its teams. It is compared with
     * totalEnemies to end spawning.
     */
    private byte spawnedCount; //队列已出怪计数
    /**
     * Sum of the per-team counts of the current wave, column 1 of each team entry.
     */
    private byte totalEnemies;     //队列总怪数
    /**
     * Number of entries in the current wave. Entry 0 holds the wave delay, so the teams are
     * entries 1 to teamCount - 1.
     */
    private byte teamCount; //队列索引
    /**
     * Rows are indexed by team number, so row 0 is left alone. The row is sized in startStage to
     * the widest wave of the stage, so any wave's team indices fit.
     */
    private byte teamState[][]; //队列模式[延迟倒计数, 延迟, 当前队列已出怪数]
    /**
     * Frames to wait before the current wave's first spawn, counted down once per frame before any
     * team is served.
     */
    private short spawnDelay;    //怪物出场延迟

	/**
	 * Frames left after the last wave is cleared before the score screen (7) opens. startStage
	 * sets it to 15.
	 */
	private byte endCountdown; // 关卡结束倒计数

    /**
     * Frame count for subState 10. Because it is static, one count serves every unit in that
     * sub-state: each adds one per frame, and the unit that brings it to 20 returns to subState 0
     * and resets it.
     */
    private static byte hitFrame=0; //状态10持续帧计数

    /**
     * Gate opening offset in pixels. It grows by 6 on each of the 20 gate frames, reaching 120,
     * which still fits in a byte, and is reset at the end of the countdown.
     */
    private byte scrollOffset; //铁门打开位移

    /**
     * Frames on the all-clear screen (12). Odd and even values make the bottom text blink, and key
     * presses are accepted from 30.
     */
    private byte clearTimer; //通关画面计时器

    /**
     * Sets each per-screen counter to its starting value. teamState stays null until startStage
     * sizes it from the stage script. laneParams is allocated here so drawLayer can index all
     * three layers on the background-only screen (6) as well. loadSounds runs after all fields are
     * set.
     */
    public StageScreen(GameMIDlet midlet) {
        super(midlet);

        attackSprites = new SpriteSheet[11];
        bulletSprites = new SpriteSheet[3];
        dogSprites = new SpriteSheet[2];
        motoSprites = new SpriteSheet[2];   
        isBoy=true;        
        bulletAnimSprite=null;
        gameOverBg = null;
        gameOverPlayerImg = null;
        broomSprite = null;
        gameOverWordSprite = null;
        laneParams = new int[3][3];
        hasBonusLayer = false;     
        spawnDelay = 0;          
        teamIndex = 0;         
        spawnPending = true;      
        teamState = null;     
        spawnedCount = 0;           
        totalEnemies = 0;            
        teamCount = 0;           
        endCountdown = 30;        
        sequenceStep = 0;
        slideX = 120;
        boardX = 260;  
        stageFlag=0;      
        frameCount = 0;          
        introTimer = 0;           
        scrollOffset = 0;  
        gameOverTimer = 0;        
        gameOverWordY = -22;        
        blinkTimer = 0;          
        targetScore = 0;            
        clearTimer = 0;

        loadSounds();
    }

    /** 绘制背景 */
    private void drawLayers(Graphics g) {
        // Layers 0 and 1 are always drawn first, behind everything. Layer 2 joins them here only
        // when hasBonusLayer is false.
        drawLayer(g, 0);
        drawLayer(g, 1);
        if (!hasBonusLayer) {
            drawLayer(g, 2);
        }
    }

    //开始倒计时动画
    private void drawStartCountdown(Graphics g) {
        // Each resource loads on the first countdown frame where it is still null. The same images
        // serve every later countdown.
        if(countBackImage==null){
            countBackImage = GameCanvas.loadImage("/back_roleselect_count.png");      
        }
        if(circleImage==null){
            circleImage = GameCanvas.loadImage("/circle.png");
        }   
        if (countdownSprite == null) {
            countdownSprite = new SpriteSheet("/number.png", 3, 20, 34);
        }
        if(gateSprite==null){
            gateSprite = new SpriteSheet("/wall.png",2,0,0);
        }
        if(back1Image==null){
            back1Image = GameCanvas.loadImage("/back1.png");
        }   
        if(countBoardImage==null){
            countBoardImage = GameCanvas.loadImage("/count_board.png");
        }   
        if(stageWordSprite==null){
            stageWordSprite = new SpriteSheet("/count_word.png",5,0,0);
        }
        // The clip is reset to the full 240 x 320 screen because the screen before may have
        // narrowed it.
        g.setClip(0, 0, 240, 320);

        // The counter is raised before any check, so the first frame sees 1. Frames 1 to 9, 10 to
        // 19 and 20 to 29 show digit frames 0, 1 and 2, ten frames each.
        introTimer++;                                       // 开始时间倒数帧计时器
        if (introTimer < 30) {
            g.drawImage(countBackImage,120,160,Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(circleImage,120,160,Graphics.HCENTER | Graphics.VCENTER);
            //绘制计时板
            g.drawImage(countBoardImage,167,320-countBoardImage.getHeight(),Graphics.LEFT | Graphics.TOP);
            //绘制关卡文字
            stageWordSprite.drawFrame(stage, g, 169, 272);
                //绘制1~3
            if (introTimer > 0 && introTimer < 10) {
                countdownSprite.drawFrame(0, g, 120, 160);
            }
            if (introTimer >= 10 && introTimer < 20) {
                countdownSprite.drawFrame(1, g, 120, 160);
            }
            if (introTimer >= 20 && introTimer < 30) {
                countdownSprite.drawFrame(2, g, 120, 160);
            }
        }
        // Frames 30 to 49 open the gate. The left half slides left to -scrollOffset and the right
        // half starts at x 116 and slides right by the same amount. After 20 frames each half has
        // moved 120 pixels.
        if (introTimer >= 30 && introTimer < 50) {
                                                 //铁门
            g.drawImage(back1Image,0, 0, Graphics.LEFT |Graphics.TOP);

            //打开铁门
            scrollOffset += 6;
            gateSprite.drawFrame(0, g, -scrollOffset, 0);
            gateSprite.drawFrame(1, g, 176-60+scrollOffset, 0);
        }
        // The stage starts on frame 50. The gate counters are cleared first so the next countdown
        // starts closed.
        if (introTimer == 50) {
            introTimer = 0;
            scrollOffset = 0;
            setState((byte) 5);      // 进入游戏画面
            // Raised before startStage, because startStage reads the script and mapTable row of
            // the new stage. A retry lowered stage by one earlier, so this brings it back to the
            // same stage.
            stage++;                          // 进入下一关
            startStage();    
            // 1800 frames is shown as 3:0 by the play-screen clock, at 10 frames per second. Every
            // play flag is cleared after startStage, so nothing set during the last attempt
            // carries into the new one.
            GameData.timeLeft = 1800;
            score = 0;
            GameData.gameOver = false;
            GameData.helpCalled = false;
            GameData.driverWatching = false;
            GameData.driveIn = false;
            GameData.dismount = false;
            GameData.shotQueued = false;
            GameData.attacking = false;
            GameData.shotPresses = 0;
   
            //清空所有敌人
            for (int i = 0; i < actors.length; i++) {
                actors[i] = null;
            }
        }
    }

    /** 绘制单层背景 */
    private void drawLayer(Graphics g, int i) {
        // A layer without an image is skipped, whatever its parameters.
        if (backImages[i] == null) return; //没有图片
            int alignment = Graphics.LEFT | Graphics.TOP;
        // Speed 0 means a fixed layer drawn at its stored x and y.
        if (laneParams[i][2] == 0) {        //不移动, 静态背景
            g.drawImage(backImages[i], laneParams[i][0], laneParams[i][1], alignment);
        } else {
            // The layer scrolls left by its speed and snaps back to 0 once it reaches -176. With
            // speed 4 the x values run 0, -4, and so on to -172, then -176 becomes 0. The image is
            // treated as repeating every 176 pixels.
            laneParams[i][0] -= laneParams[i][2];
            if (laneParams[i][0] <= -176) {      // 横向滚动
                laneParams[i][0] = 0;
            }
            g.drawImage(backImages[i], laneParams[i][0], laneParams[i][1], alignment);
            // While x is negative a second copy is drawn 176 pixels to the right to fill the gap.
            // At x -30 the copies sit at -30 and 146.
            if (laneParams[i][0] < 0) {
                g.drawImage(backImages[i], laneParams[i][0] + 176, laneParams[i][1], alignment); 
            }
        }
    }

    /** 过关画面 */
    private void drawScoreScreen(Graphics g) {
        // The whole screen is cleared to black, because nothing else is drawn behind the text.
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // The counter wraps from 127 back to 30, not to 0, so the 30-frame key lock applies only
        // the first time through.
        blinkTimer++;                                                  // 用于闪烁文字的计时器
        if (blinkTimer >= 127) blinkTimer = 30;
                                        // 各关过关所需分数
        switch (stage) {
            case 1: targetScore = 2000; break;
            case 2: targetScore = 3000; break;
            case 3: targetScore = 4000; break;
            case 4: targetScore = 5000; break;
            case 5: targetScore = 6000; break;
        }

        g.setColor(0xffffff);
        font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
        g.drawString("SCORE：" + score, 120, 70, Graphics.TOP | Graphics.HCENTER);

        //分数不足
        if (blinkTimer > 1 && score < targetScore) {
            g.setClip(0, 0, 240, 320);
            g.drawString("sorry,your score is too bad！", 120, 90, Graphics.TOP | Graphics.HCENTER);
        }

        // Failing offers a choice. GameData.continueChosen is set to true when loading finishes,
        // so CONTINUE is highlighted first.
        if (score < targetScore) {
            // GameData.continueChosen holds the menu choice on this screen. True highlights
            // CONTINUE in red and false highlights BACK TO MAIN. Key 10 picks CONTINUE and key 12
            // picks BACK TO MAIN.
            if(GameData.continueChosen){
                g.setClip(0, 0, 240, 320);
                g.setColor(0xff0000);
                g.drawString("CONTINUE",35,110, Graphics.LEFT | Graphics.TOP);
                g.setColor(87,87,87);
                g.drawString("BACK TO MAIN",110,110, Graphics.LEFT | Graphics.TOP); 
            }else{
                g.setClip(0, 0, 240, 320);
                g.setColor(87,87,87);
                g.drawString("CONTINUE",35,110, Graphics.LEFT | Graphics.TOP);
                g.setColor(0xff0000);
                g.drawString("BACK TO MAIN",110,110, Graphics.LEFT | Graphics.TOP); 
            }
            // Keys 10 and 12 only move the highlight. The choice is acted on by the confirm check
            // below.
            if(consumeKey((byte) 10)){
                GameData.continueChosen = true;//CONTINUE
            }      
            if(consumeKey((byte) 12)){
                GameData.continueChosen=false;//BACK
            }
            // The keys are tested with short-circuit ||, so at most one of keys 17, 18 and 14 is
            // consumed per frame. Nothing is accepted before blinkTimer reaches 30, so a key still
            // held from play cannot skip the screen.
            if (blinkTimer >= 30 && (consumeKey((byte) 17) || consumeKey((byte) 18) || consumeKey((byte) 14))) {
                if(GameData.continueChosen){
                    // Decremented because the countdown screen (21) increments stage before
                    // starting it, so the same stage is replayed. GameData.retrying makes
                    // startStage refund the bones counted in GameData.bonesSpent.
                    stage--;                                        // 重玩本关
                    startTransition((byte) 21);
                    GameData.retrying = true;
                }else{                    
                    // Going back to the menu sets stage to 0 and starts the menu music only when
                    // GameData.musicOn allows it. menuIndex 0 puts the highlight on the first menu
                    // entry.
                    stage = 0;
                    startTransition((byte) 4); // 回到菜单
                    if(!GameData.musicOn){
                        stopSound(0);
                    }else{
                        playSound(0);
                    }
                    // bonesSpent and retrying are cleared, so the next startStage adds 10 to bones
                    // instead of a refund.
                    menuIndex = 0;
                    GameData.bonesSpent = 0;
                    GameData.retrying = false;
                }                
                // back1Image is dropped so the next countdown loads it again. The counter and
                // actor slots are cleared so the next stage or menu starts empty.
                back1Image=null;
                blinkTimer = 0;
                for (int i = 0; i < actors.length; i++) {
                    actors[i] = null;
                }
            }
        
        } else {
            // Passing accepts any key after the 30-frame lock. stage is not lowered here, so the
            // countdown's increment moves play to the following stage.
            if (blinkTimer >= 30 && keysPressed != 0) {
                back1Image=null;              
                blinkTimer = 0;
                // Screen 21 (countdown) follows while stage is below GameData.stageCount. After
                // the last stage, screen 12 (all cleared) follows instead.
                startTransition(stage < GameData.stageCount ? (byte) 21 : (byte) 12);            // 下一关或通关画面
                // A passed stage keeps no refund. Clearing bonesSpent and retrying makes the next
                // startStage add 10 bones.
                GameData.bonesSpent = 0;
                GameData.retrying = false;
                for (int i = 0; i < actors.length; i++) {
                    actors[i] = null;
                }
            }
        }
    }

    //根据角色性别加载图片和动画
    private void setPlayerSprites() {
        //男孩
        if(isBoy){
            playerSprite = new SpriteSheet("/player1.png", 3, 28, 40);   
            playerWalkSprite = new SpriteSheet("/player1.png", 3, 0, 0);
            passWinSprite = new SpriteSheet("/pass_win_boy.png", 3, 0, 0);
            new SpriteSheet("/pass_fail_boy.png", 2, 0, 0);
        }//女孩
        else{
            playerSprite = new SpriteSheet("/player2.png", 3, 34, 33);
            playerWalkSprite = new SpriteSheet("/player2.png", 3, 0, 0);
            passWinSprite = new SpriteSheet("/pass_win_girl.png", 3, 0, 0);    
            new SpriteSheet("/pass_fail_girl.png", 3, 0, 0);              
        }
    }

    //初始化人物位置，设置关卡
    private void startStage() {

        // Survival always plays stage 5 with a fresh player. It clears every play flag, the timer
        // and the actor slots, and switches straight to state 5 without a countdown.
        if(GameData.survival){
            player = new Unit(120, 29000);
            score = 0;                   // 重置分数
            stage = 5;
            GameData.continueChosen = true;
            stopSound(0);
            GameData.gameOver = false;
            GameData.helpCalled = false;
            GameData.driverWatching = false;
            GameData.driveIn = false;
            GameData.dismount = false;
            GameData.shotQueued = false;
            GameData.attacking = false;
            GameData.shotPresses = 0;
            GameData.timeLeft = 1800;    
            //清空所有敌人
            for (int i = 0; i < actors.length; i++) {
                actors[i] = null;
            }
            introTimer = 0;                                     // 重置启动计时器
            setState((byte) 5);          // 进入游戏画面

            GameData.timeLeft = 1800;
            score = 0;
            GameData.gameOver = false;
            GameData.helpCalled = false;
            GameData.driverWatching = false;
            GameData.driveIn = false;
            GameData.dismount = false;
            GameData.shotQueued = false;
            GameData.attacking = false;
            GameData.shotPresses = 0;
            //清空所有敌人
            for (int i = 0; i < actors.length; i++) {
                actors[i] = null;
            }
            // Survival sets bones to exactly 5 rather than adding to the count carried from
            // earlier play. The timer loop below then adds 5 more every 1800 frames.
            bones = 5;
        }else{
            // On a retry, retrying is set by the score or game-over screen. The bones spent in the
            // failed attempt are given back: a shotKind 1 shot takes one from bones and adds one
            // to bonesSpent. Without a retry each new stage adds 10.
            if(GameData.retrying){
                // Example: starting with 10 bones and spending 3 in a failed attempt leaves bones
                // 7 and bonesSpent 3. The retry gives back 3, so bones is 10 again.
                bones+=GameData.bonesSpent;
                GameData.retrying = false;
                GameData.bonesSpent = 0;
            }else{
                bones += 10;  
            }
        }
        // The player starts at pixel (120, 290) with status 2, the only status the input code
        // handles.
        player.x = 12000;             
        player.y = 29000;                            

        // actorCount, enemyBulletCount and bulletCount are the live counts for actors, enemyBullets
        // and bullets. They are zeroed together with the arrays cleared below so the early-exit
        // loops in paint stay correct.
        actorCount = 0;
        enemyBulletCount = 0;
        bulletCount = 0;
        
        // Wave index 0 is loaded below. endCountdown gets 15 frames here instead of the
        // constructor's 30.
        teamIndex = 0;                              //队列索引
        endCountdown = 15;//关卡结束倒计数
        player.status = 2;

        //清空所有敌人、子弹数组
        for (int i = 0; i < actors.length; i++) {
            actors[i] = null;
        }
        for (int i = 0; i < enemyBullets.length; i++) {
            enemyBullets[i] = null;
        }
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = null;
        }
        // 获取当前关卡脚本
        mapData = GameData.getLevelScript(stage);
        System.out.println("thisStageTeams = s.getTeamResAtStage(stage);&&stage== "+stage);
        //获取最大队列数
        byte teamIds = 0;
        for (int i = 0; i < mapData.length; i++) {
            if (mapData[i].length > teamIds) {
                teamIds = (byte) mapData[i].length;
            }
        }
        teamState = new byte[teamIds][3];                 // 形式: [延迟倒计数, 延迟, 当前队列已出怪数]
        System.out.println("关卡: " + stage + "  最大的队伍ID:" + teamIds);
        
        // teamState must be allocated before loadWave, because loadWave writes a row for each team
        // of the wave.
        loadWave(teamIndex); //当前关卡出敌人
        //[0]为1时第三层背景绘制在最上层
        hasBonusLayer = GameData.mapTable[stage - 1][0] == 1;
        // 地图横向滚动参数 [   层   ]  [x坐标][y坐标][滚动速度]
        laneParams[0][0] = 0; laneParams[0][1] = GameData.mapTable[stage-1][1]; laneParams[0][2] = GameData.mapTable[stage-1][2];
        laneParams[1][0] = 0; laneParams[1][1] = GameData.mapTable[stage-1][3]; laneParams[1][2] = GameData.mapTable[stage-1][4];
        laneParams[2][0] = 0; laneParams[2][1] = GameData.mapTable[stage-1][5]; laneParams[2][2] = GameData.mapTable[stage-1][6]; 
        // The background images are loaded after laneParams is set for the new stage.
        loadBackImage();    
    }

    /** 加载要显示波次/队列 */
    private void loadWave(byte group) {
        // Resets the spawn counters for a wave. The spawning code in paint must not run for that
        // wave before this, since it reads totalEnemies and teamState.
        spawnPending = true; //启动出场敌人怪物
        spawnedCount = 0; //重置已出场怪物数
        teamCount = (byte) mapData[group].length; //当前波次的队列数
        totalEnemies = 0; //记录当前波次要出的总数
        // Team counts are summed from entry 1, skipping the delay entry. Teams of 3 and 2 enemies
        // give totalEnemies 5.
        for (int i = 1; i < teamCount; i++) {
            totalEnemies += mapData[group][i][1]; //计算要出场的总敌人数
        }
        System.out.println("组号: " + group + " 有 " + teamCount + " 队，共有" + totalEnemies + "个敌人");
        // The wave's start delay is read from entry 0 and counted down first.
        spawnDelay = (short) mapData[group][0][0]; //读取波次开始前的延迟
        for (int i = 1; i < teamCount; i++) {
            // A team with a fourth column waits that value times 10 frames before its first spawn,
            // so 2 means 20 frames. Without it the team spawns on the first frame after the wave
            // delay.
            if(mapData[group][i].length==4){
                teamState[i][0] = (byte)(mapData[group][i][3]*10); //当前延迟倒计数
            }else{
                teamState[i][0] = 0;
            }           
            // The reload interval between spawns of a team comes from spawnInterval of the team's
            // spawn type.
            teamState[i][1] = spawnInterval(mapData[group][i][0]);  //当前延迟
            teamState[i][2] = 0;  //当前队列已出怪数
        }
    }

    /** 主循环渲染逻辑 */
    public final void paint(Graphics g) {
        // Each frame starts with a full-screen clip and the current font. Several screens replace
        // font during drawing, so a change takes effect from the next frame.
        g.setClip(0, 0, 240, 320);
        g.setFont(font);
        switch (getScreenState()) { 
            // Loading screen. Each frame runs one step of the switch below. When a step finally
            // sets started, the next frame leaves for the game.
            case 2: {
                    // 预加载屏幕
                if(loadingBackImage==null){
                    loadingBackImage = GameCanvas.loadImage("/back_roleselect_count.png");
                }        
                if(loadingSprite==null){
                    loadingSprite = new SpriteSheet("/loading.png",4,7,6);
                }
                g.drawImage(loadingBackImage,120,160, Graphics.HCENTER | Graphics.VCENTER);
                g.setColor(0xffffff);
                font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_LARGE);
                g.setColor(142,142,142);
                g.drawString("Loading...",32,19,Graphics.LEFT |Graphics.TOP);
                g.setColor(0xffffff);
                g.drawString("Loading...",33,20,Graphics.LEFT |Graphics.TOP);
                // The started branch runs one frame after step 12. loadStep is reset so a later
                // visit loads everything again.
                if(started) {
                    //加载资源完成后的代码
                    loadStep = 0;
                    started = false;

                    // Outside survival, stage is set one below the first stage to play, because
                    // the countdown raises it before starting play.
                    player = new Unit(120, 17900);   
                    score = 0;    
                    if(GameData.survival){
                        stage = 5;
                    }else{
                        stage = (byte) (GameData.firstStage - 1);
                    }
                    GameData.continueChosen = true;

                    if(GameData.survival){
                        startStage();
                    }else{
                        // stage here is one below the first stage. A first stage of 1 or 2
                        // therefore opens screen 20 before the countdown, and later first stages
                        // go straight to the countdown (21).
                        if (stage > 1) {
                            startTransition((byte) 21);                           
                        } else {
                            startTransition((byte) 20);
                        }
                    }                   
                }else{
                    //分步加载资源
                    switch (loadStep++) {
                        case 0:
                            dizzySprite = new SpriteSheet("/dizzy.png", 3, 3, 3);//眩晕动画                 
                            boneImage = GameCanvas.loadImage("/havebone.png");//骨头图标
                            hurtEffectSprite = new SpriteSheet("/hurt_role_effect.png", 6, 7, 6);  //人物受伤效果动画            
                            motoSprite6=new SpriteSheet("/getdownmoto_enemy6.png",3,10,14);                    
                            motoSprite7=new SpriteSheet("/getdownmoto_enemy7.png",3,10,14);                  
                            break;
                        case 1:
                            //加载狗的动画   
                            dogSprites[0] = new SpriteSheet("/enemy2_dog.png", 2, 0, 0); 
                            dogSprites[1] = new SpriteSheet("/enemy3_dog.png", 2, 0, 0);  
                            //加载摩托车卡车动画      
                            motoSprites[0] = new SpriteSheet("/enemy7_moto.png", 4, 0, 0);   
                            motoSprites[1] = new SpriteSheet("/enemy6_moto.png", 4, 0, 0);        
                            //加载敌人8摩托车帧动画                 
                            leftSprite = new SpriteSheet("/enemy8_to_left.png", 2, 11, 14);
                            rightSprite = new SpriteSheet("/enemy8_to_right.png", 2, 11, 14);
                            frontSprite = new SpriteSheet("/enemy8_to_front.png", 2, 11, 14);
                            backSprite = new SpriteSheet("/enemy8_to_back.png", 2, 11, 14);
                            break;                
                        // Steps 2 and 3 fill all eleven enemySprites slots. The play draw needs
                        // every state's sheet for its depth key.
                        case 2:
                            //加载敌人帧动画                 
                            enemySprites[0] = new SpriteSheet("/enemy0.png", 2, 19, 17);
                            enemySprites[1] = new SpriteSheet("/enemy1.png", 2, 12, 17);
                            enemySprites[2] = new SpriteSheet("/enemy2.png", 2, 20, 15);
                            enemySprites[3] = new SpriteSheet("/enemy3.png", 2, 11, 15);
                            enemySprites[4] = new SpriteSheet("/enemy4.png", 2, 25, 18);
                            enemySprites[5] = new SpriteSheet("/enemy5.png", 2, 25, 18);
                            break;
                        case 3:
                            //加载敌人帧动画                 
                            enemySprites[6] = new SpriteSheet("/enemy6.png", 1, 10, 14);
                            enemySprites[7] = new SpriteSheet("/enemy7.png", 1, 10, 14);
                            enemySprites[8] = new SpriteSheet("/enemy8_to_front.png", 2, 11, 14);   
                            enemySprites[9] = new SpriteSheet("/enemy9.png", 3, 11, 14);   
                            enemySprites[10] = new SpriteSheet("/enemy9.png", 3, 11, 14);   
                            break;
                        case 4:
                            //加载敌人受伤帧动画                 
                            hurtSprites[0] = new SpriteSheet("/hurt_enemy0.png", 2, 19, 16);
                            hurtSprites[1] = new SpriteSheet("/hurt_enemy1.png", 2, 12, 16);
                            hurtSprites[2] = new SpriteSheet("/hurt_enemy2.png", 2, 19, 14);
                            hurtSprites[3] = new SpriteSheet("/hurt_enemy3.png", 2, 12, 14);
                            break;
                        case 5:
                            //加载敌人受伤帧动画                 
                            hurtSprites[6] = new SpriteSheet("/hurt_enemy8.png", 4, 11, 14);
                            hurtSprites[7] = new SpriteSheet("/hurt_enemy8.png", 4, 11, 14);
                            hurtSprites[8] = new SpriteSheet("/hurt_enemy8.png", 4, 11, 14);  
                            hurtSprites[9] = new SpriteSheet("/hurt_enemy8.png", 4, 11, 14);   
                            hurtSprites[10] = new SpriteSheet("/hurt_enemy8.png", 4, 11, 14);   
                            break;
                        case 6:
                            //加载敌人喊叫帧动画                 
                            shoutSprites[0] = new SpriteSheet("/shout_enemy0.png", 2, 19, 16); 
                            shoutSprites[1] = new SpriteSheet("/shout_enemy0.png", 2, 19, 16); 
                            shoutSprites[2] = new SpriteSheet("/shout_enemy1.png", 2, 12, 16);
                            shoutSprites[3] = new SpriteSheet("/shout_enemy1.png", 2, 12, 16);   
                            break;
                        case 7:
                            //加载敌人攻击帧动画                  
                            attackSprites[0] = new SpriteSheet("/attack_enemy0.png", 4, 19, 16);
                            attackSprites[1] = new SpriteSheet("/attack_enemy1.png", 4, 12, 16);
                            attackSprites[2] = new SpriteSheet("/attack_enemy2.png", 4, 19, 14);
                            attackSprites[3] = new SpriteSheet("/attack_enemy3.png", 4, 12, 14);
                            break;
                        case 8:
                            //加载子弹帧动画                 
                            bulletSprites[0] = new SpriteSheet("/playerbullet1.png", 4, 6, 4);   //人物子弹
                            bulletSprites[1] = new SpriteSheet("/playerbullet2.png", 3, 9, 5);   //人物子弹
                            bulletSprites[2] = new SpriteSheet("/enemy_bullet1.png", 4, 4, 4);
                            lightLeftSprite = new SpriteSheet("/carlight_to_left.png",2,0,0);   
                            lightRightSprite = new SpriteSheet("/carlight_to_right.png",2,0,0);   
                            break;              
                        case 12:
                            //加载完成后修改变量ready
                            started = true;
                            break;
                    }
                    // The bar is drawn at 20 + 10 * loadStep after the increment. Step 0 draws at
                    // x 30, and the last step before leaving draws at x 150.
                    loadingSprite.draw(g,20+10*loadStep,150);
                }
                break;
            }
            case 3:
                drawLogo(g);  //绘制游戏标题画面
                break;

            case 4: {
                drawMenu(g);  
                break;
            }
            
            // Play screen. An input state of 1 skips all updates, spawning and player input for
            // this frame, but the drawing below still runs.
            case 5: {
                int inputState = 0;
                if (keysPressed == 0) {
                    inputState = 0;
                } else {
                    // A pressed key 18 leaves for the menu, and a pressed key 17 opens the pause
                    // screen (17).
                    if (consumeKey((byte) 18)) {
                        setState((byte) 4);
                        if(!GameData.musicOn){
                            stopSound(0);
                        }else{
                            playSound(0);
                        }
                        menuIndex = 0;
                        inputState = 1;
                    } else if (consumeKey((byte) 17)) {
                        setState((byte) 17);
                        inputState = 1;
                    }
                }
                
                // Updates come before drawing, so objects removed this frame are not drawn.
                if (inputState == 0) {

                    // bulletCount holds the number of live bullets, and the scan stops once that
                    // many have been visited. It must be decremented whenever a slot is nulled, as
                    // here, or later bullets are skipped.
                    byte updatedCount = 0;
                    // Example: with bulletCount 2 and live bullets in slots 0 and 5, the scan
                    // stops at slot 5 and leaves the rest of the array unvisited.
                    for (int i = 0; i < bullets.length; i++) {
                        if (bullets[i] != null) {
                            bullets[i].update();
                            if (bullets[i].status == 0) {
                                bullets[i] = null;
                                bulletCount--;
                            } else {
                                updatedCount++;
                            }
                        }
                        if (updatedCount >= bulletCount) break;
                    }

                    // enemyBulletCount holds the number of live enemy bullets in the same way. The
                    // enemy attack branch increments it when it adds a Shot.
                    byte enemyBulletsSeen = 0;
                    for (int i = 0; i < enemyBullets.length; i++) {
                        if (enemyBullets[i] != null) {
                            enemyBullets[i].update();
                            if (enemyBullets[i].status == 0) {
                                enemyBullets[i] = null;
                                enemyBulletCount--;
                            } else {
                                enemyBulletsSeen++;
                            }
                        }
                        if (enemyBulletsSeen >= enemyBulletCount) break;
                    }

                                        // 更新敌人
                    byte unitUpdatedCount = 0;
                    // actorCount holds the number of live actors and gives the same early exit. An
                    // actor whose status became 0 is removed at the end of its iteration.
                    for (int i = 0; i < actors.length; i++) {
                        if (actors[i] != null) {
                            Unit unit = actors[i];
                            if (unit.status != 0) {
                                
                                // spawnType -1, 0 and 1 walk along the lane by state. subState 0
                                // gives normal speed, 9 adds 3 pixels per frame, and other values
                                // hold position.
                                switch (unit.spawnType) {
                                    case -1:
                                    case 0:
                                    case 1:
                                        switch(unit.state){
                                            case 0:
                                            case 2:
                                            case 7:
                                                switch(unit.subState){
                                                  case 0:   
                                                    // States 0, 2 and 7 walk left and states 1, 3 and 6
                                                    // walk right. vx is in hundredths of a pixel, so
                                                    // adding 300 is 3 extra pixels per frame.
                                                    unit.x -= unit.vx;
                                                    break;
                                                  case 9:
                                                    unit.x -= unit.vx+300;
                                                    break;
                                                }
                                                // A unit in state 0 or 2 with hit false that
                                                // walks off the left edge costs 50 points, floored
                                                // at 0.
                                                if (unit.isOutOfBounds(1)) {
                                                    // A unit that walks off the left edge in state 0 or
                                                    // 2 and was never hit costs 50 points. 30 points
                                                    // becomes 0, not -20.
                                                    if((unit.state==0||unit.state==2)&&!unit.hit){
                                                       score -= 50;
                                                       if(score<0){
                                                          score=0;
                                                       }
                                                    }
                                                    unit.status = 0;
                                                }
                                            break;
                                            case 1: 
                                            case 3: 
                                            case 6: 
                                                switch(unit.subState){
                                                    case 0:   
                                                      unit.x += unit.vx;
                                                      break;
                                                    case 9:
                                                      unit.x += unit.vx+300;
                                                      break;
                                                }
                                                // The rightward movers are checked with argument 8
                                                // instead of 1. Only states 1 and 3 cost points when
                                                // they leave.
                                                if (unit.isOutOfBounds(8)) {
                                                    if((unit.state==1||unit.state==3)&&!unit.hit){
                                                       score -= 50;
                                                       if(score<0){
                                                          score=0;
                                                       }
                                                    }
                                                    unit.status = 0;
                                                }
                                              break;
                                            // States 4 and 5 also move while subState is 1, so
                                            // they keep moving during the hurt shake.
                                            case 4: 
                                               switch(unit.subState){
                                                  case 0:
                                                  case 1:
                                                     unit.x -= unit.vx;
                                                     break;
                                               }  
                                               if (unit.isOutOfBounds(1)) {
                                                    unit.status = 0;
                                                }
                                              break;
                                            case 5: 
                                               switch(unit.subState){
                                                  case 0:
                                                  case 1:
                                                     unit.x += unit.vx;
                                                     break;
                                               }  
                                               if (unit.isOutOfBounds(8)) {
                                                    unit.status = 0;
                                                }
                                              break;                                          
                                        }
                                        // cooldown is raised once per frame for every lane walker,
                                        // whatever its state.
                                        unit.cooldown++;
                                    break; 
                                    case 10:
                                        // spawnType 10 with subState 6 plays a scripted entrance.
                                        // On cooldown 0 to 34 it moves by vy. On 35 to 69 it moves
                                        // by vx facing right (facing 3). On 70 to 179 it moves by
                                        // vy facing front. At 180 it sets GameData.gameOver, which
                                        // ends the game later this frame.
                                        if(unit.subState==6){
                                            if(unit.cooldown<35){
                                                 unit.y +=unit.vy;
                                            }
                                            if(unit.cooldown>=35&&unit.cooldown<70){
                                                 unit.facing = 3;
                                                 unit.x +=unit.vx;
                                            }
                                            if(unit.cooldown>=70&&unit.cooldown<180){
                                                 unit.facing = 0;
                                                 unit.y +=unit.vy;
                                            }
                                            if(unit.cooldown==180){
                                                 GameData.gameOver = true;
                                            }
                                            unit.cooldown++;
                                        }
                                    break;
                                    // spawnType 11 summons units with spawnType -1. The second
                                    // argument comes from randomRange(0, 7).
                                    case 11:
                                        //定时召唤敌人
                                        if(unit.cooldown%50==0){
                                            spawnUnit(-1, (byte) randomRange(0, 7));
                                        }
                                        if(unit.cooldown==120){
                                            unit.cooldown = 0;
                                        }
                                        unit.cooldown++;
                                    break;
                                } 
                                
                                
                                // When placed is set, screenX and screenY take the pixel position.
                                // The hurt, dismount and dizzy draws clear placed, which freezes
                                // them.
                                if (unit.placed) {
                                    unit.screenX = unit.x / 100; unit.screenY = unit.y / 100;  // 当前屏幕上的位置更新
                                }    
                                // While active, states 2 and 3 move screenX by 5 pixels each
                                // frame. screenX positions the dog, so when placed is false the
                                // shift adds up each frame and the dog keeps moving while the unit
                                // itself stays put.
                                if(unit.active){
                                    if(unit.state==2){
                                        unit.screenX -= 5;
                                    }
                                    if(unit.state==3){
                                        unit.screenX += 5;
                                    }
                                 
                                }
                                // GameData.helpCalled is set by the shout sub-state after 20
                                // frames. It is cleared as soon as it is seen, so each shout spawns
                                // exactly one spawnType 10 unit with argument 8.
                                if(GameData.helpCalled){
                                    spawnUnit(10, (byte) 8);
                                    GameData.helpCalled = false;
                                }
                                
                                // subState 6 drives states 6, 7, 9 and 10 in. The unit descends 2
                                // pixels per frame until y 254 px (25400). It then steers toward x
                                // 110 to 130 px at 2 pixels per frame, and facing follows the
                                // direction. Once inside that band it sets GameData.gameOver, which
                                // ends the game.
                                if(unit.subState==6){
                                    switch(unit.state){
                                        case 6: 
                                        case 7:
                                        case 9:
                                        case 10:
                                             if(unit.y<25400){
                                                unit.y +=200;
                                            }else{
                                                if(unit.x<11000){
                                                    unit.facing = 3;
                                                    unit.x +=200;
                                                }
                                                if(unit.x>13000){
                                                    unit.facing = 2;
                                                    unit.x -=200;
                                                }
                                                if(unit.x>=11000&&unit.x<=13000){
                                                    unit.facing = 0;
                                                    GameData.gameOver = true;
                                                }
                                            }
                                            
                                        break;
                                    }
                                } 
                                // subState 7 drives the unit toward the nearer edge at 3 pixels
                                // per frame. It is removed once past x 0 or x 240 px.
                                if(unit.subState==7){//向两侧驶离屏幕
                                    if(unit.x<12000){
                                        unit.facing = 2;
                                        unit.x -=300;
                                        if(unit.x<0)unit.status = 0; 
                                    }else{
                                        unit.facing = 3;
                                        unit.x +=300;
                                        if(unit.x>24000)unit.status = 0; 
                                    }
                                    GameData.driveIn = false;
                                }
                                // While a state 6 or 7 unit is between x 10 and 230 px,
                                // GameData.riderNear mirrors whether its subState is 0.
                                // GameData.dismount forces the dismount sub-state (5), which clears
                                // the flag when it ends.
                                if(unit.state==6||unit.state==7){
                                    if(unit.x>1000&&unit.x<23000){
                                        if(unit.subState==0){
                                           GameData.riderNear = true;
                                        }else{
                                           GameData.riderNear = false;
                                        }
                                    }else{
                                         GameData.riderNear = false;
                                    }                                    
                                    if(GameData.dismount)unit.subState=5;
                                }
                            }
                            // A slot set to status 0 this frame is emptied at once. When that
                            // brings actorCount to 0 and the wave has nothing left to spawn, the
                            // next wave is loaded.
                            if (actors[i].status == 0) {
                                actors[i] = null;  //删除敌人
                                // After the last wave teamIndex equals mapData.length and no wave
                                // is loaded. The end-of-stage countdown below then runs.
                                if (--actorCount == 0 && !spawnPending) {
                                    teamIndex++;
                                    if (teamIndex < mapData.length) {
                                        loadWave(teamIndex);  //本波次敌人全部消失后进入下一波次
                                    }
                                }
                            } else {
                                unitUpdatedCount++;
                            }
                        }
                        // The comparison uses actorCount after any decrement above, so the scan
                        // ends right after the last live actor.
                        if (unitUpdatedCount >= actorCount) break;
                    }
                    
                    // 按队列出怪
                    if (spawnPending) {
                        if (spawnDelay == 0) {
                            for (int i = 1; i < teamCount; i++) {
                                // A team spawns when its countdown is 0 and it is below its count,
                                // and then reloads the interval. With interval 20 it spawns,
                                // counts 20 down to 0 over the next 20 frames, and spawns again on
                                // the 21st. A finished team stays at 0 and does nothing.
                                if (teamState[i][0] == 0) {
                                    if (teamState[i][2] < mapData[teamIndex][i][1]) {     //当前队列已出怪数 < 预期数量时
                                        teamState[i][0] = teamState[i][1]; //重置队列延迟
                                        teamState[i][2]++;
                                        spawnedCount++;
                                        spawnUnit(mapData[teamIndex][i][0], mapData[teamIndex][i][2]);
                                    }
                                } else {
                                    teamState[i][0]--;
                                }
                            }
                            // Checked on every frame after the delay, so spawning stops on the
                            // frame the wave's last enemy appears.
                            if (spawnedCount >= totalEnemies) {
                                spawnPending = false;
                            }
                        } else {
                            spawnDelay--;
                        }
                    }
                    // After the last wave the stage waits endCountdown frames, 15 after
                    // startStage, and then opens the score screen (7).
                    if (teamIndex == mapData.length) { 
                         if (endCountdown == 0) {
                            setState((byte) 7); // 进入分数画面
                        } else {
                            endCountdown--;    //关卡结束倒计数
                        }
                    }
                    // These are one-shot sound requests. shotSound plays 1 for shotKind 0 or 3 for
                    // shotKind 1, and hurtSound plays 2. Each flag is cleared once used.
                    if (GameData.shotSound) {
                        switch (GameData.shotKind) {
                            case 0: playSound(1); break;
                            case 1: playSound(3); break;
                        }
                        GameData.shotSound = false;
                    }
                    if (GameData.hurtSound) {
                        playSound(2);
                        GameData.hurtSound = false;
                    }
                    
                    // Input is read only while player.status is 2. The hurt sequence sets status
                    // back to 2 when it ends.
                    switch (player.status) {
                        case 2:
                            if(consumeKey((byte) 10)){
                                // Key 10 moves left and key 12 moves right by vx. Movement stops
                                // at 5 pixels on the left and 195 pixels on the right. Because of
                                // the else-if only one direction applies per frame, with key 10
                                // taking priority.
                                if (player.x > 500) {
                                    player.x -= player.vx;
                                }                       
                            }else if(consumeKey((byte) 12) && player.x < 19500){
                                player.x += player.vx;
                            }
                            // Keys 5, 8 and 0 choose the shot: shotKind 0 for key 5 and 1 for
                            // keys 8 and 0. Each also sets shotQueued. The shot starts on a later
                            // frame, when none of the three keys is pending. A shotKind 1 shot
                            // needs bones above 0 and moves one from bones to bonesSpent.
                            // GameData.attacking starts the attack animation.
                            if((keysPressed & 0x121) == 0){
                                if(GameData.shotQueued){                                  
                                    switch(GameData.shotKind){
                                        case 0:
                                            GameData.attacking = true;
                                            GameData.shotQueued = false;
                                        break;
                                        case 1:
                                            if(bones>0){                                            
                                                GameData.attacking = true;
                                                GameData.shotQueued = false;
                                                bones--;
                                                GameData.bonesSpent++;                                              
                                            }
                                        break;
                                    }
                                }                          
                            }else if(consumeKey((byte) 5)){
                                GameData.shotKind = 0;
                                GameData.shotQueued = true;
                                GameData.shotPresses++;
                            }else if(consumeKey((byte) 8)){
                                GameData.shotKind = 1;
                                GameData.shotQueued = true;
                                GameData.shotPresses++;
                            }else if(consumeKey((byte) 0)){
                                GameData.shotKind = 1;
                                GameData.shotQueued = true;
                                GameData.shotPresses++;
                            }
                            // player.fire() runs on every update while fireNow is set. The attack
                            // animation sets fireNow on its second-to-last frame.
                            if (fireNow) {
                                player.fire();
                            }
                            break;    
                    }                
                }

                    // 绘制底层
                drawLayers(g);

                    // 按y坐标快速排序后绘制人物/敌人
                int[][] indexedYs = new int[actorCount + 1][2];
                int idx = 0;
                for (byte i = 0; i < actors.length; i++) {
                    if (actors[i] != null) {
                        if(enemySprites[actors[i].state]==null){
                            System.out.println("unitsId[x][1]==null");
                        }
                        indexedYs[idx][0] = i;
                        // The key is y plus baseY pixels in hundredths: y 25000 with baseY 17
                        // gives 26700. Units with a smaller key are drawn first and end up behind
                        // the others.
                        indexedYs[idx][1] = actors[i].y + enemySprites[actors[i].state].baseY * 100;
                        idx++;
                    }                    
                    // The loop stops once actorCount actors are recorded, so the last row is left
                    // free for the player.
                    if (idx >= actorCount) break;
                }
                // Index 100 marks the player's row, and the draw loop below uses that value to
                // tell it from actor slot indices.
                indexedYs[actorCount][0] = 100;
                indexedYs[actorCount][1] = player.y + playerSprite.baseY * 100;
                // After sorting in ascending order of depth key, the row with the smallest key is
                // drawn first. That unit ends up behind every unit lower on the screen.
                sortUnitsByY(0, indexedYs.length - 1, indexedYs);

                for (int i = 0; i < indexedYs.length; i++) {
                    if (indexedYs[i][0] == 100) {
                        // Only a player with status other than 0 is drawn. Hurt has priority over
                        // the attack animation in the same frame.
                        if (player.status != 0) {
                            // Hurt sequence lasting 10 frames. The body is drawn with frame 0
                            // throughout. The effect pieces appear from frameIndex 2, 3, 4, 5 and
                            // 7 onward, and frame 4 or 5 is picked by character. At frameIndex 10
                            // status returns to 2 and the flag clears.
                            if(player.hurt){
                                if(player.frameIndex==0){
                                    playerSprite.drawFrame(0, g, player.x / 100, player.y / 100); 
                                }
                                if(player.frameIndex>0&&player.frameIndex<=10){
                                    playerSprite.drawFrame(0, g, player.x / 100, player.y / 100); 
                                }
                                if(player.frameIndex>1&&player.frameIndex<10){
                                    hurtEffectSprite.drawFrame(2, g,  player.x / 100 - 8, player.y / 100 - 22);
                                }
                                if(player.frameIndex>2&&player.frameIndex<10){
                                    hurtEffectSprite.drawFrame(isBoy?4:5, g,  player.x / 100 + 10, player.y / 100 - 28);
                                }                             
                                if(player.frameIndex>3&&player.frameIndex<10){
                                    hurtEffectSprite.drawFrame(3, g,  player.x / 100 + 10, player.y / 100 - 28);
                                }
                                if(player.frameIndex>4&&player.frameIndex<10){
                                    hurtEffectSprite.drawFrame(0, g,  player.x / 100 + 12, player.y / 100-2); 
                                }  
                                if(player.frameIndex>6&&player.frameIndex<=10){
                                    hurtEffectSprite.drawFrame(1, g,  player.x / 100 + 12, player.y / 100-2);
                                }                                                              
                                // After the reset at frameIndex 10, the increment below leaves
                                // frameIndex at 1. The next hurt therefore begins at 1.
                                if(player.frameIndex>=10){
                                    player.status = 2;
                                    player.hurt = false;  
                                    player.frameIndex = 0;
                                }
                                player.frameIndex++; 
                            }else{
                                // Attack animation. On frame 1, the chosen shotKind's shot is also
                                // drawn 32 pixels to the right. With frameCount 3, frames 0, 1 and
                                // 2 are drawn. After frame 1, playerFrame becomes 2 (frameCount -
                                // 1) and fireNow is set. After frame 2 it becomes 3 and the attack
                                // ends.
                                if(GameData.attacking){//表演子弹发射
								    if(playerFrame==1){
								        switch(GameData.shotKind){								
									        case 0:
								                bulletSprites[0].drawFrame(0, g, player.x / 100 + 32, player.y / 100-4); 
									        break;
									        case 1:
                                                bulletSprites[1].drawFrame(0, g, player.x / 100 + 32, player.y / 100-3); 
									        break;
								        }											 
								    }
                                    playerSprite.drawFrame(playerFrame, g, player.x / 100, player.y / 100); 
                                    if(++playerFrame == playerSprite.frameCount-1){
                                       fireNow = true;
                                    }
                                    if(playerFrame ==playerSprite.frameCount){
                                       GameData.attacking = false;
                                       playerFrame = 0;//重置攻击帧
                                    }
								}else{
								    // With no attack running, the standing frame 0 is drawn.
								    playerSprite.drawFrame(0, g, player.x / 100, player.y / 100); 
								}
                            }
                        }
                    } else {
                        //绘制敌人附带的狗、车灯、摩托车
                        int actorIndex = indexedYs[i][0];
                        // The extra piece for states 2 to 7 is drawn before the unit, so the unit
                        // covers it. The two dogs, the two car lights and the two trucks each use
                        // a fixed offset from screenX and screenY.
                        switch(actors[actorIndex].state){
                            case 2:
                                dogSprites[0].draw(g,actors[actorIndex].screenX-42,actors[actorIndex].screenY);
                                break;                          
                            case 3:
                                dogSprites[1].draw(g,actors[actorIndex].screenX+7,actors[actorIndex].screenY);
                                break;
                            case 4:
                                lightLeftSprite.draw(g,actors[actorIndex].screenX-32,actors[actorIndex].screenY-15);
                                break; 
                            case 5:
                                lightRightSprite.draw(g,actors[actorIndex].screenX+20,actors[actorIndex].screenY-15);
                                break; 
                            case 6:
                                motoSprites[1].draw(g,actors[actorIndex].screenX-15,actors[actorIndex].screenY+1);
                                break; 
                            case 7:
                                motoSprites[0].draw(g,actors[actorIndex].screenX-20,actors[actorIndex].screenY+1);
                                break; 
                        }
                        if(actors[actorIndex]!=null){
                            // subState is the per-unit sub-state. 0 is normal, 1 hurt, 2 wind-up,
                            // 3 attack, 4 shout, 5 dismount, 6 drive in and 7 drive off. 8 is
                            // dizzy, 9 draws normally while the update moves it faster, and 10
                            // draws normally for 20 frames.
                            switch(actors[actorIndex].subState){
                                case 0:
                                       //平常移动状态
                                       if(actors[actorIndex].state==9||actors[actorIndex].state==10){
                                            if(actors[actorIndex].blinkTimer>=0&&actors[actorIndex].blinkTimer<30){
                                                GameData.driverWatching=true;
                                                if(actors[actorIndex].state==9){
                                                   enemySprites[9].drawFrame(2,g,actors[actorIndex].x/ 100,actors[actorIndex].y/ 100);
                                                }
                                                if(actors[actorIndex].state==10){
                                                   enemySprites[9].drawFrame(1,g,actors[actorIndex].x/ 100,actors[actorIndex].y/ 100);
                                                }
                                            }
                                            if(actors[actorIndex].blinkTimer==30||actors[actorIndex].blinkTimer==60){
                                                enemySprites[9].drawFrame(0,g,actors[actorIndex].x/ 100,actors[actorIndex].y/ 100);     
                                                if(actors[actorIndex].blinkTimer==60){
                                                    actors[actorIndex].blinkTimer=0;
                                                }
                                            }
                                            if(actors[actorIndex].blinkTimer>30&&actors[actorIndex].blinkTimer<=60){
                                                GameData.driverWatching=false;
                                                if(actors[actorIndex].state==9){
                                                   enemySprites[9].drawFrame(1,g,actors[actorIndex].x/ 100,actors[actorIndex].y/ 100);
                                                }
                                                if(actors[actorIndex].state==10){
                                                   enemySprites[9].drawFrame(2,g,actors[actorIndex].x/ 100,actors[actorIndex].y/ 100);
                                                }
                                            }    
                                            actors[actorIndex].blinkTimer++;
                                            // GameData.driveIn moves the driver into the drive-in
                                            // sub-state (6) facing front. The sub-state 6 update
                                            // then brings it down to the lane.
                                            if(GameData.driveIn){
                                                actors[actorIndex].subState = 6;
                                                actors[actorIndex].facing = 0;
                                            }
                                        }else{
                                            // Every other state draws its enemySprites sheet
                                            // through Unit.draw.
                                            actors[actorIndex].draw(g, enemySprites[actors[actorIndex].state]);
                                        }
                                break;
                                case 1:
                                    Unit unit = actors[actorIndex];
                                    // Hurt, for states other than 4 and 5, plays
                                    // hurtSprites[state] once. Afterwards states 0 to 3 go to
                                    // wind-up (2) on stage 1. On stages 2 to 5 they go to shout
                                    // (4) when nextInt() % 3 is 0, and otherwise to wind-up.
                                    // States 6 to 10 drive off (7). States 6 to 10 also show dizzy
                                    // stars.
                                    if(unit.state!=4&&unit.state!=5){//受伤动画
                                        if(unit.state==6||unit.state==7||unit.state==8||unit.state==9||unit.state==10){//眩晕星星
                                            dizzySprite.draw(g, unit.x / 100, unit.y / 100-20);
                                        }
                                        // The hurt sheet is indexed by the unit's own frameIndex,
                                        // one frame per paint. When the index reaches the sheet's
                                        // frameCount it returns to 0 and the next sub-state is
                                        // chosen.
                                        hurtSprites[unit.state].drawFrame(unit.frameIndex,g,unit.x / 100, unit.y / 100); 
                                        unit.placed = false;
                                        unit.active = true;
                                        unit.frameIndex++;
                                        if(unit.frameIndex == hurtSprites[unit.state].frameCount){
                                            unit.frameIndex = 0;
                                            switch (unit.state) {
                                                case 0:
                                                case 1:
                                                case 2:
                                                case 3:
                                                    // On stages other than 1 to 5, states 0 to 3 keep
                                                    // subState 1 when the sheet ends.
                                                    switch (stage) {
                                                        case 1:
                                                            unit.subState = 2;
                                                            break;
                                                        case 2: 
                                                        case 3: 
                                                        case 4: 
                                                        case 5: 
                                                            if(nextInt() % 3==0){
                                                               unit.subState = 4;
                                                            }else{
                                                               unit.subState = 2;
                                                            }
                                                            break;
                                                    }
                                                break; 
                                                case 6:                                      
                                                case 7:
                                                case 8:
                                                case 9: 
                                                case 10: 
                                                    unit.subState = 7;
                                                break; 
                                            }
                                        }                   
                                    }else{//车灯受击抖动
                                        // States 4 and 5 shake instead. frameIndex 1, 3 and 5 move
                                        // the unit 2 pixels down and 2 and 4 move it 2 pixels up.
                                        // That is a net 2 pixels down before it returns to
                                        // subState 0 at frameIndex 6.
                                        enemySprites[unit.state].draw(g, unit.x / 100, unit.y / 100); 
                                        unit.frameIndex++;
                                        if(unit.frameIndex<=5){
                                           if(unit.frameIndex%2==0){
                                               unit.y -=200;
                                           }else{
                                               unit.y +=200;
                                           }
                                        }else{
                                           unit.subState = 0;
                                           unit.frameIndex = 0;
                                        }
                                    }
                                break;
                                case 2:
                                    Unit unitWindUp = actors[actorIndex];
                                    // windUpTimer counts the frames here. Counts 1 to 9 draw
                                    // frame 0, and at 10 the attack starts and the counter resets.
                                    unitWindUp.windUpTimer++;
                                    if(unitWindUp.windUpTimer<10){
                                        enemySprites[unitWindUp.state].drawFrame(0,g,unitWindUp.x / 100,unitWindUp.y / 100);
                                    }else{
                                        unitWindUp.subState=3;
                                        unitWindUp.windUpTimer = 0;
                                    }
                                break;
                                case 3:
                                    //攻击动画，倒数第二帧发射子弹
                                    Unit unitAttack = actors[actorIndex];
                                    // attackFrame counts up from 0. Attack sheets of 4 frames draw
                                    // frames 0 to 3 and fire when the count reaches 3. When the
                                    // count reaches frameCount the unit returns to subState 0.
                                    attackSprites[unitAttack.state].drawFrame(unitAttack.attackFrame,g,unitAttack.x / 100, unitAttack.y / 100);
                                    unitAttack.attackFrame ++;
                                    // The bullet comes when the counter reaches frameCount - 1. The
                                    // score it costs is points doubled, so points 3 gives 6. It
                                    // goes into the first free enemyBullets slot, and when none is
                                    // free no bullet is made.
                                    if(unitAttack.attackFrame == attackSprites[unitAttack.state].frameCount-1){
                                       int damage = unitAttack.points; 
                                       damage<<=1;
                                       for (int i3 = 0; i3 < enemyBullets.length; i3++) {
                                           if (enemyBullets[i3] == null) {
                                                // The shot starts at the unit's position plus the
                                                // offset of part 0, and its kind, facing and speed
                                                // are copied from part 0.
                                                enemyBullets[i3] = new Shot( unitAttack.x + unitAttack.partOffsetX[0],
                                                                         unitAttack.y + unitAttack.partOffsetY[0],
                                                                         unitAttack.parts[0].kind,
                                                                         unitAttack.parts[0].facing,
                                                                         unitAttack.parts[0].speed,
                                                                         -2, false, damage);
                                                enemyBulletCount++;
                                                break;
                                           }
                                       }
                                    } 
                                    if(unitAttack.attackFrame ==attackSprites[unitAttack.state].frameCount){
                                       unitAttack.subState = 0;
                                       unitAttack.attackFrame = 0;
                                    }
                                break;
                                case 4:
                                   //喊叫动画
                                    Unit unitShout = actors[actorIndex];
                                    // The shout sheet is drawn through draw, which picks the frame
                                    // itself. No frame index is kept here.
                                    shoutSprites[unitShout.state].draw(g,unitShout.x / 100,unitShout.y / 100);
                                    // shoutTimer counts the frames. After 20 frames it sets
                                    // helpCalled, which spawns a spawnType 10 unit on the next
                                    // update.
                                    unitShout.shoutTimer++;
                                    if(unitShout.shoutTimer>=20){
                                       GameData.helpCalled = true;
                                       unitShout.subState = 0;
                                       unitShout.shoutTimer = 0;
                                    }
                                break;
                                case 5:
                                    //下摩托车动画
                                    Unit unitDismount = actors[actorIndex];
                                    // Clearing placed freezes screenX and screenY while the
                                    // dismount animation moves the drawn frame down.
                                    unitDismount.placed = false;
                                    unitDismount.active = true;
                                    switch(unitDismount.state){
                                        case 6:
                                           // dismountFrame is the frame index, and each frame is
                                           // drawn 5 pixels lower per step, so frame 2 sits 10
                                           // pixels below y. When the sheet ends the unit drives in
                                           // (6) facing front and dismount is cleared.
                                           motoSprite6.drawFrame(unitDismount.dismountFrame,g,unitDismount.x/100,unitDismount.y/100+unitDismount.dismountFrame*5);
                                           unitDismount.dismountFrame++;
                                           // Both truck states end the same way, and only states 6
                                           // and 7 have a dismount sheet. Any other state reaching
                                           // subState 5 draws nothing.
                                           if(unitDismount.dismountFrame==motoSprite6.frameCount){
                                               GameData.dismount = false;
                                               unitDismount.subState = 6;
                                               unitDismount.facing = 0;
                                           }                                           
                                        break;
                                        case 7:
                                           motoSprite7.drawFrame(unitDismount.dismountFrame,g,unitDismount.x/100,unitDismount.y/100+unitDismount.dismountFrame*5);
                                           unitDismount.dismountFrame++;
                                           if(unitDismount.dismountFrame==motoSprite7.frameCount){
                                              GameData.dismount = false;
                                              unitDismount.subState = 6;
                                              unitDismount.facing = 0;
                                           } 
                                        break;
                                    }
                                break;
                                case 6://按朝向绘制敌人8
                                case 7:
                                    
                                    // facing picks the sheet: 0 front, 1 back, 2 left and 3
                                    // right. These are the values set by the update code above.
                                    switch(actors[actorIndex].facing){
                                        case 0:
                                            frontSprite.draw(g,actors[actorIndex].x / 100,actors[actorIndex].y / 100);
                                        break;
                                        case 1:
                                            backSprite.draw(g,actors[actorIndex].x / 100,actors[actorIndex].y / 100);
                                        break;
                                        case 2:
                                            leftSprite.draw(g,actors[actorIndex].x / 100,actors[actorIndex].y / 100);
                                        break;
                                        case 3:
                                            rightSprite.draw(g,actors[actorIndex].x / 100,actors[actorIndex].y / 100);
                                        break;
                                    }
                                    
                                break;
                                case 8:
                                //眩晕动画
                                    Unit unitDizzy = actors[actorIndex];
                                    // Placed is cleared so the dog or light stays where it was
                                    // while the unit is dizzy.
                                    unitDizzy.placed = false;
                                    unitDizzy.active = true;
                                    dizzySprite.draw(g,unitDizzy.x / 100-1, unitDizzy.y / 100-23);
                                    enemySprites[unitDizzy.state].drawFrame(0,g,unitDizzy.x / 100,unitDizzy.y / 100); 
                                    // Dizzy lasts 5 frames, counted in dizzyTimer.
                                    unitDizzy.dizzyTimer++;
                                    if(unitDizzy.dizzyTimer>=5){
                                        unitDizzy.subState = 0;
                                    }
                                    
                                break;
                                case 9:
                                    // subState 9 draws like normal movement. Its speed-up is
                                    // handled in the update.
                                    actors[actorIndex].draw(g, enemySprites[actors[actorIndex].state]);
                                break;
                                case 10:
                                    Unit unitFire = actors[actorIndex];
                                    // The unit is drawn normally while the shared hitFrame counter
                                    // runs to 20.
                                    unitFire.draw(g, enemySprites[unitFire.state]);
                                    hitFrame ++;
                                    if(hitFrame==20){
                                       unitFire.subState = 0;
                                       hitFrame= 0;
                                    }
                                break;
                            }
                        }
                    }
                }
                    //绘制子弹
                byte drawnCount = 0;
                // Particles are drawn with bulletSprites[state], so their state must be 0 to 2.
                // The same holds for enemyBullets.
                for (int i = 0; i < bullets.length; i++) {
                    if (bullets[i] != null) {
                        bullets[i].draw(g, bulletSprites[bullets[i].state]);
                        drawnCount++;
                    }
                    if (drawnCount >= bulletCount) break;
                }
                drawnCount = 0;
               for (int i = 0; i < enemyBullets.length; i++) {
                   if (enemyBullets[i] != null) {
                        enemyBullets[i].draw(g, bulletSprites[enemyBullets[i].state]);
                        drawnCount++;
                    }
                    if (drawnCount >= enemyBulletCount) break;
                }
                    // 绘制上方层
                if (hasBonusLayer) {
                    g.setClip(0, 0, 240, 320);
                    drawLayer(g, 2);
                }
                if(!GameData.survival){
                    // GameData.timeLeft is the stage timer in frames, and running out opens the
                    // score screen. In survival it loops instead, adding 5 to bones every 1800
                    // frames.
                    if (--GameData.timeLeft == 0) {             // 时间到，结束关卡
                        setState((byte) 7);
                    }
                }else{
                    // In survival the timer restarts at 1800 instead of ending the stage, so play
                    // continues until GameData.gameOver is set.
                    if (--GameData.timeLeft == 0) {             // 每轮计时结束奖励五个骨头
                        bones+=5;
                        GameData.timeLeft = 1800;
                    }    
                }
                // GameData.gameOver is the flag that switches to the game-over screen (16). It is
                // checked after the timer, so a game over wins over a time-out in the same frame.
                if(GameData.gameOver){
                    // clearKeys drops any key presses still pending, so they do not act on the
                    // game-over menu.
                    setState((byte) 16);
                    clearKeys();
                } 
                    // 绘制时间、分数和骨头
                g.setClip(0, 0, 240, 320);
                // The score, time and bones display is drawn with a small font set here. The font
                // field keeps it for the next frame.
                g.setColor(0);
                font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
                g.setFont(font);
                if(!GameData.survival){
                    // The clock shows timeLeft / 600 as minutes and (timeLeft % 600) / 10 as
                    // seconds, which is 10 frames per second. 1234 is shown as "2:3", with no zero
                    // padding. GameData.clockMinutes and GameData.clockSeconds hold the two parts.
                    GameData.clockMinutes = (byte) (GameData.timeLeft/600);
                    GameData.clockSeconds = (byte) (GameData.timeLeft%600/10);
                    g.drawString(GameData.clockMinutes+":"+GameData.clockSeconds, 90,1, Graphics.LEFT |Graphics.TOP);
                }  
                // The bone icon and count sit at x 56 and 68. The clock takes x 90 outside
                // survival.
                g.drawImage(boneImage, 56,1, Graphics.LEFT |Graphics.TOP);
                g.drawString("X" + bones, 68,1, Graphics.LEFT |Graphics.TOP);
                g.setColor(0xff0000);
                // The score is drawn twice: red at x 5 and yellow at x 6, giving a one-pixel red
                // shadow.
                g.drawString(""+score, 5,2, Graphics.LEFT |Graphics.TOP);
                g.setColor(0xffff00);
                g.drawString(""+score, 6,2, Graphics.LEFT |Graphics.TOP);      
                break;
            }

            // State 6 draws only the background layers, with no updates.
            case 6: {
                drawLayers(g);
                break;
            }
            
            case 7: {     //过关结算画面 
                drawScoreScreen(g);
                break;
            }

            case 8: 
                // These screens release the in-game sheets first. Play must later go through
                // loading and character select again, because the play draw uses them without null
                // checks.
                releaseSprites();                             //释放游戏图像
                drawAbout(g);
                break;

            case 9: 
                releaseSprites();                             //释放游戏图像
                drawHelp(g);
                break;

            case 11: 
                drawCover(g);         
                break;

            // All stages cleared. The bottom text blinks on even clearTimer values.
            case 12:
            //全部通关画面
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                clearTimer++;
                g.setColor(0xffffff);
                g.drawString("congratulations!All stage cleared！", 120, 147, Graphics.TOP | Graphics.HCENTER);
                g.drawString("survival mode can be select now！", 120, 160, Graphics.TOP | Graphics.HCENTER);
                if(clearTimer%2==0){
                    g.drawString(GameData.getText(11), 120, 176, Graphics.TOP | Graphics.HCENTER);
                }
                // After 30 frames any key returns to the menu with menuIndex 1 highlighted and
                // sets GameData.survivalUnlocked.
                if(clearTimer>=30&&keysPressed!=0){
                    bulletAnimSprite = null;
                    System.gc();
                    clearTimer = 0;
                    stage = 0;
                    startTransition((byte) 4);
                    if(!GameData.musicOn){
                        stopSound(0);
                    }else{
                        playSound(0);
                    }
                    menuIndex = 1;
                    GameData.survivalUnlocked = true;
                }
                break;

            case 13:
                drawTransition(g);
                break;

            case 14:
                releaseSprites();                             //释放游戏图像
                drawRank(g);
                break;

            case 15:
                releaseSprites();                             //释放游戏图像
                drawNameEntry(g);
                break;

            // The game-over screen is redrawn in full each frame. Its images load on first use and
            // are nulled when the screen is left, so the next game over reloads them and restarts
            // the animation.
            case 16: 
            //game over
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                gameOverTimer++;
                if(gameOverBg==null){
                   gameOverBg = GameCanvas.loadImage("/gameover.png");  
                }
                if(broomSprite==null){
                   broomSprite = new SpriteSheet("/gameover_broom.png", 2, 0, 0);
                }
                if(gameOverWordSprite==null){
                   gameOverWordSprite=new SpriteSheet("/gameover_word.png",2,69,0);
                }
                g.drawImage(gameOverBg,120, 160, Graphics.HCENTER |Graphics.VCENTER);
                if(isBoy){
                    if(gameOverPlayerImg==null){
                        gameOverPlayerImg = GameCanvas.loadImage("/gameover_boy.png");    
                    }     
                    g.drawImage(gameOverPlayerImg, 26, 35, Graphics.LEFT |Graphics.TOP);
                }else{
                    if(gameOverPlayerImg==null){
                        gameOverPlayerImg = GameCanvas.loadImage("/gameover_girl.png");    
                    }    
                    g.drawImage(gameOverPlayerImg, 11, 43, Graphics.LEFT |Graphics.TOP); 
                }   
                // The broom cycles through its frames on every frame, independent of
                // gameOverTimer.
                broomSprite.drawCycle(g,11,77, Graphics.HCENTER |Graphics.VCENTER);       
                if (gameOverTimer>15&&gameOverTimer<20) {  

                     gameOverWordY += 30;     
                }
                if (gameOverTimer == 20) {  
                    gameOverWordY -= 10;
                }
                if (gameOverTimer == 21) {
                    gameOverWordY += 10;
                }    
                if (gameOverTimer == 22) {
                    gameOverWordY -= 10;
                }
                if (gameOverTimer == 23) {
                    gameOverWordY += 10;
                }
                // Timer 16 to 23 shows frame 0 while the word drops and bounces. Timer 24 to 29
                // draws the sheet's own cycling, and from 30 on frame 0 is held.
                if(gameOverTimer>15&&gameOverTimer<=23){
                   gameOverWordSprite.drawFrame(0, g, 120, gameOverWordY); 
                }
                if(gameOverTimer>23&&gameOverTimer<=29){
                   gameOverWordSprite.draw(g, 120, gameOverWordY);     
                }
                if(gameOverTimer>29){
                   gameOverWordSprite.drawFrame(0, g, 120, gameOverWordY); 
                }

                if (gameOverTimer >= 127) gameOverTimer = 29;
                // From timer 29 the survival result or the continue menu appears. The pull-back at
                // 127 keeps the timer at or above 29, so the text never disappears.
                if (gameOverTimer >= 29) {
                    if(GameData.survival){
                        g.setClip(0, 0, 240, 320);
						g.setColor(0x000000);
                        g.drawString("SCORE：" + score, 120,150, Graphics.TOP | Graphics.HCENTER);
                        // The score is compared with rankScores[4]. Beating it leads to name entry
                        // (15) instead of the menu.
                        if (score>rankScores[4]) {
                            g.drawString("Your result got into a ranking",120,170,Graphics.TOP | Graphics.HCENTER);
                        }else{
                            g.drawString("Your result not got into a ranking", 120,170,Graphics.TOP | Graphics.HCENTER);
                        }
                        if(gameOverTimer%2==0){
                            g.setColor(0xff0000);
                            g.drawString(GameData.getText(11), 120,190,Graphics.TOP | Graphics.HCENTER);
                        }
                        // In survival any key leaves. The refund state is cleared so the next
                        // non-survival start adds 10 bones.
                        if (keysPressed != 0) {
                            stage = 0;
                            if (score>rankScores[4]) {
                                setState((byte) 15);     //进入排行榜输入
                            }else{
                                setState((byte) 4);         //回到菜单
                            }
                            menuIndex = 0;
                            gameOverBg = null;
                            gameOverPlayerImg = null;
                            broomSprite = null;
                            gameOverWordSprite = null;
                            gameOverTimer = 0;
                            gameOverWordY = -22; 
                            GameData.bonesSpent = 0;
                            GameData.retrying = false;
                        }
                    }
                    // Outside survival the menu works like the failed score screen, but without
                    // the blinkTimer lock. Keys are accepted as soon as the timer passes 29.
                    if(!GameData.survival){
                        if(GameData.continueChosen){
                            g.setClip(0, 0, 240, 320);
                            g.setColor(0xff0000);
                            g.drawString("CONTINUE",35,180,Graphics.LEFT | Graphics.TOP);
                            g.setColor(87,87,87);
                            g.drawString("BACK TO MAIN",110,180,Graphics.LEFT | Graphics.TOP); 
                        }else{
                            g.setClip(0, 0, 240, 320);
                            g.setColor(87,87,87);
                            g.drawString("CONTINUE",35,180,Graphics.LEFT | Graphics.TOP);
                            g.setColor(0xff0000);
                            g.drawString("BACK TO MAIN",110,180,Graphics.LEFT | Graphics.TOP); 
                        }
                        if(consumeKey((byte) 10)){
                            GameData.continueChosen = true;//CONTINUE
                        }      
                        if(consumeKey((byte) 12)){
                            GameData.continueChosen=false;//BACK
                        }
                        if (consumeKey((byte) 17) || consumeKey((byte) 18) || consumeKey((byte) 14)) {
                            if(GameData.continueChosen){
                                // As on the score screen, stage is lowered so the countdown's
                                // increment replays it, and retrying triggers the bone refund in
                                // startStage.
                                stage--;                                        // 重玩本关
                                startTransition((byte) 21);
                                GameData.retrying = true;
                            }else{//返回主菜单            
                                stage = 0;
                                setState((byte) 4);
                                if(!GameData.musicOn){
                                    stopSound(0);
                                }else{
                                    playSound(0);
                                }
                                menuIndex = 0;
                                GameData.bonesSpent = 0;
                                GameData.retrying = false;
                            }                
                            gameOverBg = null;
                            gameOverPlayerImg = null;
                            broomSprite = null;
                            gameOverWordSprite = null;
                            gameOverTimer = 0;
                            gameOverWordY = -22;                                
                        }               
                    }
                }
                break;

            case 17:
            //暂停画面
                if(consumeKey((byte) 18)){
                    setState((byte) 4);
                    if(!GameData.musicOn){
                        stopSound(0);
                    }else{
                        playSound(0);
                    }
                    menuIndex = 0;
                }else if(consumeKey((byte) 17)){
                    setState((byte) 5);
                }
                clearKeys();
                // The screen is not cleared, so the pause box and the soft-key bar are drawn over
                // whatever the canvas still shows.
                g.setColor(0xffffff);
                g.fillRect(50, 60, 76, 25);
                g.fillRect(0, 301, 240, 1);
                g.setColor(0xbbbbbb);
                g.fillRect(0, 302, 240, 18);
                g.setColor(0);
                // PAUSE blinks on even frameCounter values.
                if(frameCounter%2==0){
                    g.drawString("PAUSE", 120, 66, Graphics.TOP | Graphics.HCENTER);
                }
                g.drawString("CONTINUE", 0, 318, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("EXIT", 240, 318, Graphics.RIGHT | Graphics.BOTTOM);
                break;

            // Character select. Resources load on first use and stay loaded for later visits.
            case 19: //选择游戏角色
            if (roleBackImage == null) {
                roleBackImage = GameCanvas.loadImage("/back_roleselect_count.png");
            }
            if(roleSprite==null){
                roleSprite = new SpriteSheet("/role.png",2,0,0);
            }
            if(actionTips==null){
                actionTips = new SpriteSheet("/roleselect.png",2,0,0);
            }
            if(eyeBoy==null){
                eyeBoy = new SpriteSheet("/eye_boy.png",3,0,0);
            }
            if(winBoyHand==null){
                winBoyHand = GameCanvas.loadImage("/win_boyhand.png");
            }
            if(eyeGirl==null){
                eyeGirl = new SpriteSheet("/eye_girl.png",3,0,0);
            }
            if(passBoy==null){
                passBoy = new SpriteSheet("/pass_win_boy.png",1,0,0);
            }
            if(passGirl==null){
                passGirl = new SpriteSheet("/pass_win_girl.png",1,0,0);
            }
            g.drawImage(roleBackImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_LARGE);
            g.setColor(142,142,142);
            g.drawString("CHARACTER SELECT",28,21,Graphics.LEFT |Graphics.TOP);
            g.setColor(0xffffff);
            g.drawString("CHARACTER SELECT",29,22,Graphics.LEFT |Graphics.TOP);
            
            // Keys 10 and 12 both toggle the character. clearKeys is called so the other key, if
            // also pending, does not toggle it back in the same frame.
            if (consumeKey((byte) 10) || consumeKey((byte) 12)) {
                isBoy = !isBoy;
                clearKeys();
            } 
            // The unselected character is drawn with its eyes animated, and the selected one is
            // shown in its win pose. The tip board sits on the opposite side from the win pose.
            if(isBoy){
                roleSprite.drawFrame(1,g,158,269);  
                g.drawImage(winBoyHand, 146, 315, Graphics.LEFT |Graphics.TOP);
                //女孩眼睛
                eyeGirl.drawCycle(g,169,314,Graphics.VCENTER);
				//说明牌
				actionTips.draw(g,35,200);
                passBoy.drawFrame(0,g,22,234);
            }else{
                roleSprite.drawFrame(0,g,22,269); 
                g.drawImage(winBoyHand, 14, 315, Graphics.LEFT |Graphics.TOP); 
                //男孩眼睛
                eyeBoy.drawCycle(g,36,313,Graphics.VCENTER);
				//说明牌
				actionTips.draw(g,176,200);
                passGirl.drawFrame(0,g,158,248);
            } 
            // Key 14 or 18 confirms. The loading screen (2) follows, and setPlayerSprites loads
            // the sheets for the chosen character.
            if(isBoy){
                if(consumeKey((byte) 14)||consumeKey((byte) 18)){                 
                    startTransition((byte) 2);
                    setPlayerSprites();
                }
            }else{
                if(consumeKey((byte) 14)||consumeKey((byte) 18)){                 
                    startTransition((byte) 2);
                    setPlayerSprites();
                }
            }
            
            break;
            
            // Screen 20 plays one frame per sequenceStep. The figure walks, shoots at step 15, a
            // bullet rises at steps 17 to 20, and the win pose alternates frames 1 and 2 from step
            // 22 while the blackboard slides in.
            case 20: //过关过渡画面
                frameCount++;
                if(passBackImage==null){
                   passBackImage = GameCanvas.loadImage("/back1.png");
                }    
                if(blackboardImage==null){
                    blackboardImage = GameCanvas.loadImage("/blackboard.png");
                }   
                if(passWordSprite==null){
                    passWordSprite = new SpriteSheet("/word_pass.png",2,0,0);
                }
                if(passHelpWordImage==null){
                    passHelpWordImage = GameCanvas.loadImage("/word_pass2_other.png");     
                }  
                if(bulletAnimSprite==null){
                    bulletAnimSprite = new SpriteSheet("/playerbullet1.png", 4, 0, 0);
                } 
                g.drawImage(passBackImage, 120, 160, Graphics.HCENTER |Graphics.VCENTER);
                if(sequenceStep<10){
                    slideX -= 5;
                    // The figure stands on the bottom edge: its y is 320 minus the frame height of
                    // the walk sheet.
                    playerWalkSprite.drawFrame(0, g, slideX, 320-playerWalkSprite.frameHeight); 
                }
                if(sequenceStep>=10&&sequenceStep<15){
                    slideX += 5;
                    playerWalkSprite.drawFrame(0, g, slideX, 320-playerWalkSprite.frameHeight); 
                }
                if(sequenceStep==15){
                    bulletSprites[0].drawFrame(0, g, slideX+60, 320-playerWalkSprite.frameHeight+36); 
                    playerWalkSprite.drawFrame(1, g, slideX, 320-playerWalkSprite.frameHeight); 
                }
                if(sequenceStep==16){
                    playerWalkSprite.drawFrame(2, g, slideX, 320-playerWalkSprite.frameHeight); 
                }
                
                if(sequenceStep==17){
                    bulletAnimSprite.drawFrame(0, g, slideX+40, 100);
                    playerWalkSprite.drawFrame(0, g, slideX, 320-playerWalkSprite.frameHeight); 
                }    
                if(sequenceStep==18){
                    bulletAnimSprite.drawFrame(1, g, slideX+40, 100);
                    playerWalkSprite.drawFrame(0, g, slideX, 320-playerWalkSprite.frameHeight); 
                }   
                if(sequenceStep==19){
                    bulletAnimSprite.drawFrame(2, g, slideX+40, 100);
                    playerWalkSprite.drawFrame(0, g, slideX, 320-playerWalkSprite.frameHeight); 
                }   
                if(sequenceStep==20){
                    bulletAnimSprite.drawFrame(3, g, slideX+40, 100);
                    playerWalkSprite.drawFrame(0, g, slideX, 320-playerWalkSprite.frameHeight); 
                }   
                if(sequenceStep>20&&sequenceStep<70){
                    boardX-=5;
                }
                if(sequenceStep==21){
                    passWinSprite.drawFrame(0, g, slideX, 320-passWinSprite.frameHeight);
                }
                if(sequenceStep>21){
                    if(sequenceStep%2==0){
                        passWinSprite.drawFrame(1, g, slideX, 320-passWinSprite.frameHeight);
                    }else{
                        passWinSprite.drawFrame(2, g, slideX, 320-passWinSprite.frameHeight);
                    }
                }
                // Clamping before the increment below keeps sequenceStep at 70 or 71, so the byte
                // never overflows however long the screen waits.
                if(sequenceStep>=70){
                    sequenceStep = 70;
                }
                g.setClip(0, 0, 240, 320);
                g.drawImage(blackboardImage, boardX, 35, Graphics.LEFT |Graphics.TOP);
                
                // GameData.showHelp replaces the pass word with the help text on the same
                // blackboard.
                if (GameData.showHelp) { 
                    g.drawImage(passHelpWordImage, boardX+14, 47, Graphics.LEFT |Graphics.TOP);
                }else{
					if(frameCount<90){
                        passWordSprite.drawFrame(0,g,boardX+11,47);
                    }else{
                        passWordSprite.drawFrame(1,g,boardX+11,47);
                    }                    
                }
                // The left-facing sheet is drawn twice, 9 pixels left of the board and 202 pixels
                // right of it, so both pieces slide in with the board.
                leftSprite.draw(g,boardX-9,110);
                leftSprite.draw(g,boardX+202,110);
                
                sequenceStep++;
                if(sequenceStep>=70){
                    // On stage 1 the first key press shows the help page and sets stageFlag to 1.
                    // keysPressed is cleared so that the same press does not also pass the
                    // stageFlag 1 check below and skip the help.
                    if (keysPressed != 0&&stageFlag==0){
                       if(stage==1){
                           GameData.showHelp = true;
                           stageFlag++;
                           keysPressed = 0;
                       }else{
                           // On stages other than 1 a key press resets the slide positions and
                           // goes straight to the countdown.
                           sequenceStep = 0;
                           slideX = 120; 
                           boardX = 260;
                           startTransition((byte) 21);   
                           frameCount = 0;
                       }
                    }  
                    if (keysPressed != 0&&stageFlag==1){
                       sequenceStep = 0;
                       slideX = 120;  
                       boardX = 260;
                       GameData.showHelp = false;
                       stageFlag = 0;
                       startTransition((byte) 21);   
                       frameCount = 0;
                    } 
                }                  
                break;

            case 21:   //开始倒计时画面                    
                drawStartCountdown(g);                           
                break;

            case 22: {
                releaseSprites();                     //释放游戏图像
                drawOptions(g);                     //选项界面
                break;
            }

            default:
                break;
        }

    }

    /**
     * Nulls the in-game sheets made by the loading steps and setPlayerSprites, so their memory can
     * be reclaimed while the menu-side screens run. Sheets of the countdown, pass and select
     * screens are kept.
     */
    private void releaseSprites() {
        dizzySprite = null;
        boneImage = null;
        hurtEffectSprite = null;
        motoSprite6 = null;
        motoSprite7 = null;
        dogSprites[0] = null;
        dogSprites[1] = null;
        motoSprites[0] = null;
        motoSprites[1] = null;
        leftSprite = null;
        rightSprite = null;
        frontSprite = null;
        backSprite = null;
        enemySprites[0] = null;
        enemySprites[1] = null;
        enemySprites[2] = null;
        enemySprites[3] = null;
        enemySprites[4] = null;
        enemySprites[5] = null;
        enemySprites[6] = null;
        enemySprites[7] = null;
        enemySprites[8] = null;
        enemySprites[9] = null;
        enemySprites[10] = null;
        hurtSprites[0] = null;
        hurtSprites[1] = null;
        hurtSprites[2] = null;
        hurtSprites[3] = null;
        hurtSprites[6] = null;
        hurtSprites[7] = null;
        hurtSprites[8] = null;
        hurtSprites[9] = null;
        hurtSprites[10] = null;
        shoutSprites[0] = null;
        shoutSprites[1] = null;
        shoutSprites[2] = null;
        shoutSprites[3] = null;
        attackSprites[0] = null;
        attackSprites[1] = null;
        attackSprites[2] = null;
        attackSprites[3] = null;
        bulletSprites[0] = null;
        bulletSprites[1] = null;
        bulletSprites[2] = null;
        lightLeftSprite = null;
        lightRightSprite = null;
        playerSprite = null;
        playerWalkSprite = null;
        passWinSprite = null;
        playerSprite = null;
        playerWalkSprite = null;
        passWinSprite = null;
    }

    /** 快速排序纵深 */
    private void sortUnitsByY(int l, int h, int[][] unitsId) {
        // Quicksort on column 1 that swaps both columns together, so each slot index stays with
        // its key. The pivot is the key of the first row of the range. Example: keys 300, 100, 200
        // sort to 100, 200, 300 before drawing. A range of one row returns after a single swap
        // with itself.
        int i = l;
        int j = h;
        int cY = unitsId[i][1];
        
        while (i < j) {
            while (unitsId[i][1] < cY) {
                i++;
            }
            while (unitsId[j][1] > cY) {
                j--;
            }
            // Equal keys can be swapped with each other. Units at the same depth may therefore be
            // drawn in either order.
            if (i <= j) {
                int tY = unitsId[i][1];
                unitsId[i][1] = unitsId[j][1]; 
                unitsId[j][1] = tY; 
                int idx = unitsId[i][0]; 
                unitsId[i][0] = unitsId[j][0];
                unitsId[j][0] = idx; 
                i++;
                j--;
            }
        }
        // Each call recurses into the two parts left after the partition. The array holds at most
        // actorCount + 1 rows.
        if (j > l) sortUnitsByY(l, j, unitsId);
        if (i < h) sortUnitsByY(i, h, unitsId);
    }
}
