package com.welvidor.natives.ivp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.quavevo.shawn.C2dxManager;

import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.mobilegame.IvpFruit2Activity;
import com.welvidor.natives.ivp.common.mobilegame.IvpFruitActivity;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.ivp.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import standin.GameServers;
import standin.State;
import standin.host.CocosEngineShadow;

/**
 * The games against the stand-in game servers (GameServers): the fruit machine in its room, fruit
 * machine 2 and the roller, each opened the way the app opens it, the eggs and the loot and niuniu
 * games in the chat room (on the Cocos engine's stand-in, CocosEngineShadow); then the rules they
 * rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class GamesJobsTest {
    /** The six bet cells, one per fruit 1..6. */
    static final int[] BET_CELLS = { 0, 3, 5, 9, 12, 15 };

    private static ApiServer server;
    private static int accounts;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The games stop their round timers when they stop. */
    @After
    public void stopGames() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    /** An account logged in on this phone, as a previous login leaves it. */
    static State.Account player(long balance, int vip) throws Exception {
        State.Account account;
        synchronized (server.state()) {
            accounts++;
            account = server.state().addAccount("gamer" + accounts + "@example.com", "secret" + accounts, "Gamer" + accounts);
            account.balance = balance;
            account.vip = vip;
            server.state().openSession(account);
        }
        AppRun.saveAccount(account);
        return account;
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static boolean fruitMachineLoaded;

    /** The fruit machine as the found page opens it. */
    Activity openFruitMachine(State.Account account, int betSeconds) throws Exception {
        if (!fruitMachineLoaded) {
            // The first start in a test run loads and instruments the room's classes for seconds on
            // end; the game's one-second ticks would pile up meanwhile. One start beforehand.
            fruitMachineLoaded = true;
            Robolectric.buildActivity(IvpFruitActivity.class).setup().pause().stop().destroy();
        }
        server.games.fruit.reopen(betSeconds);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IvpFruitActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("uid", account.uid);
        bundle.putString("nickname", account.nickName);
        intent.putExtras(bundle);
        Activity game = start(IvpFruitActivity.class, intent);
        // The player keeps the private tab open, where the room's welcome whisper goes (on another
        // tab its indicator would blink all along, redrawing the whole window every frame).
        ((android.support.design.widget.TabLayout) game.findViewById(R.id.fruit_tab_indicator)).getTabAt(1).select();
        return game;
    }

    /** Fruit machine 2 as the found page opens it, with the ticket the login's 2347 brought. */
    FragmentActivity openFruitMachine2(State.Account account, int betSeconds) throws Exception {
        final String mine = "\"uid\":\"" + account.uid + "\"";
        AppRun.idleUntil(() -> CommonDataManager.getUserInfo(RuntimeEnvironment.getApplication()).fruit2LoginInfo.contains(mine), 3000);
        assertTrue(CommonDataManager.isFruit2SwitchOn(RuntimeEnvironment.getApplication()));
        String ticket = CommonDataManager.getUserInfo(RuntimeEnvironment.getApplication()).fruit2LoginInfo;
        assertTrue(ticket.contains(mine));
        server.games.fruit2.reopen(betSeconds);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IvpFruit2Activity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fruit2LoginInfo", ticket);
        intent.putExtras(bundle);
        return start(IvpFruit2Activity.class, intent);
    }

    /** Touches a bet cell, then the chip (0..3) the bet is placed with. */
    static void bet(Activity game, int cell, int chip) throws InterruptedException {
        touch(childWithId((ViewGroup) game.findViewById(R.id.ll_fruit_desk).getParent(), cell));
        childWithId((ViewGroup) game.findViewById(R.id.ll_bet_choose), chip).performClick();
        AppRun.idle(300);
    }

    @Test
    public void fruitMachineEntersItsRoomTakesBetsPaysThePrizeAndExchangesIt() throws Exception {
        State.Account account = player(50000, 0);
        Activity game = openFruitMachine(account, 12);
        AppRun.idle(1500);
        // Entered the room (1004) and its chat.
        assertTrue(server.rooms.chat.isInRoom(GameServers.FRUIT_ROOM, account.uid));

        for (int cell : BET_CELLS) {
            bet(game, cell, 0);
        }
        assertEquals(44000, account.balance);
        // The wheel's cells, the chips and the coin counter fit the 720x1280 screen.
        AppRun.layout(game.getWindow().getDecorView());
        for (View shown : new View[] { childWithId((ViewGroup) game.findViewById(R.id.ll_fruit_desk).getParent(), 15),
                childWithId((ViewGroup) game.findViewById(R.id.ll_bet_choose), 3), game.findViewById(R.id.tv_coins_num) }) {
            int[] at = new int[2];
            shown.getLocationInWindow(at);
            assertTrue(shown.getHeight() > 0 && at[1] + shown.getHeight() <= 1280 && at[0] + shown.getWidth() <= 720);
        }
        assertCellsUncovered(game);
        assertEquals(6, server.games.fruit.bets(account.uid).size());
        assertEquals("1000", ((TextView) game.findViewById(R.id.tv_apple_info)).getText().toString());
        assertEquals("44000", ((TextView) game.findViewById(R.id.tv_coins_num)).getText().toString());

        // The wheel runs through the round; every fruit carries a bet, so the prize is a win.
        final TextView prize = (TextView) game.findViewById(R.id.tv_win_bg21);
        assertTrue(AppRun.idleUntil(() -> prize.getText().length() > 0, 40000));
        // The wheel stopped on the cell the server drew.
        int stopCell = server.games.fruit.lastCells()[0];
        int stopView = com.welvidor.natives.ivp.sdk.R.id.class.getField("iv_fruit_" + stopCell + "_icon").getInt(null);
        assertEquals(View.VISIBLE, game.findViewById(stopView).getVisibility());
        int prizeGifts = server.games.fruit.stock(account.uid, 1808);
        assertTrue(prizeGifts > 0);
        assertEquals("x " + prizeGifts, prize.getText().toString());

        // The prize gifts, exchanged from the gift panel, go back into coins.
        game.findViewById(R.id.ivp_room_input_gift).performClick();
        AppRun.idle(1000);
        AppRun.layout(game.getWindow().getDecorView());
        android.widget.GridView grid = (android.widget.GridView) game.findViewById(R.id.gv_fruit);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("x " + prizeGifts, ((TextView) grid.getChildAt(0).findViewById(R.id.tv_num)).getText().toString());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ((EditText) game.findViewById(R.id.et_giftNum)).setText(String.valueOf(prizeGifts));
        game.findViewById(R.id.btn_send).performClick();
        final TextView myCoins = (TextView) game.findViewById(R.id.tv_MyAmount);
        final String coinsAfter = String.valueOf(44000 + prizeGifts * 500L);
        assertTrue(AppRun.idleUntil(() -> coinsAfter.equals(myCoins.getText().toString()), 5000));
        assertEquals(0, server.games.fruit.stock(account.uid, 1808));
        assertEquals(44000 + prizeGifts * 500L, account.balance);
    }

    @Test
    public void theLargestChipNeedsAVipLevelAboveFive() throws Exception {
        State.Account plain = player(200000, 5);
        Activity game = openFruitMachine(plain, 15);
        AppRun.idle(1500);
        assertEquals(0.4f, childWithId((ViewGroup) game.findViewById(R.id.ll_bet_choose), 3).getAlpha(), 0.01f);
        bet(game, 0, 3);
        assertEquals(game(R.string.imi_fruit_bet_10w_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(server.games.fruit.bets(plain.uid).isEmpty());
        assertEquals(200000, plain.balance);
        stopGames();
        started.clear();
        // The closed game leaves no audience refresh behind.
        android.os.Handler audience = org.robolectric.util.ReflectionHelpers.getField(game, "mAudienceHandler");
        assertFalse(audience.hasCallbacks(org.robolectric.util.ReflectionHelpers.getField(game, "mAudienceRunnable")));

        State.Account vip = player(200000, 6);
        game = openFruitMachine(vip, 15);
        AppRun.idle(1500);
        bet(game, 0, 3);
        assertEquals(Long.valueOf(100000), server.games.fruit.bets(vip.uid).get(1));
        assertEquals(100000, vip.balance);
    }

    @Test
    public void betsBeyondTheBalanceAreRefused() throws Exception {
        // The fruit machine: the server's -8 brings up the recharge prompt.
        State.Account poor = player(500, 0);
        Activity game = openFruitMachine(poor, 15);
        AppRun.idle(1500);
        bet(game, 3, 0);
        assertTrue(server.games.fruit.bets(poor.uid).isEmpty());
        assertEquals(500, poor.balance);
        assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 3000));
        assertEquals("", ((TextView) game.findViewById(R.id.tv_grape_info)).getText().toString());
        stopGames();
        started.clear();

        // Fruit machine 2 with no nutlets: its own "not enough nuts".
        State.Account noNutlets = player(500, 0);
        game = openFruitMachine2(noNutlets, 15);
        AppRun.idle(1000);
        bet(game, 3, 0);
        assertTrue(server.games.fruit2.bets(noNutlets.uid).isEmpty());
        assertEquals(game(R.string.imi_fruit2_bet_nutlet_insufficient),
                ((TextView) game.findViewById(R.id.tv_betStatus)).getText().toString());
    }


    @Test
    public void aWinExchangesItselfWhenTheRoomAnnouncesItForVipEightWithAutoExchangeOn() throws Exception {
        final State.Account vip = player(50000, 8);
        Activity game = openFruitMachine(vip, 12);
        AppRun.idle(1000);
        // The menu for VIP 8 and above holds the auto-exchange switch.
        game.findViewById(R.id.ib_more).performClick();
        assertEquals(View.VISIBLE, game.findViewById(R.id.ll_more).getVisibility());
        game.findViewById(R.id.ll_fruit_auto).performClick();
        assertTrue(CommonDataManager.isExchangeMode(game));
        for (int cell : BET_CELLS) {
            bet(game, cell, 0);
        }
        assertEquals(44000, vip.balance);
        // The room's message of the win makes the game exchange the prize gifts straight away.
        assertTrue(AppRun.idleUntil(() -> vip.balance > 44000, 60000));
        assertEquals(0, server.games.fruit.stock(vip.uid, 1808));
    }

    @Test
    public void fruitMachine2LogsInSellsNutletsTakesBetsAndExchangesThePrize() throws Exception {
        State.Account account = player(200000, 0);
        FragmentActivity game = openFruitMachine2(account, 12);
        AppRun.idle(1000);
        assertCellsUncovered(game);
        TextView nutletText = (TextView) game.findViewById(R.id.tv_nutlet_num);
        assertEquals("0", nutletText.getText().toString());

        // A pack of nutlets for coins.
        game.findViewById(R.id.iv_get_nutlet).performClick();
        AppRun.idle(500);
        View packs = dialogView(game, "getNutlet");
        ((EditText) packs.findViewById(R.id.et_giftNum)).setText("1");
        assertEquals("50000", ((TextView) packs.findViewById(R.id.tv_cost)).getText().toString());
        packs.findViewById(R.id.iv_buy).performClick();
        AppRun.idle(1000);
        assertEquals(150000, account.balance);
        assertEquals(50000, server.games.nutlets(account.uid));
        assertEquals("50000", nutletText.getText().toString());
        ((DialogFragment) game.getSupportFragmentManager().findFragmentByTag("getNutlet")).dismiss();
        AppRun.idle(200);

        // 1000 nutlets on every fruit, so that whatever cell comes up pays.
        for (int cell : BET_CELLS) {
            bet(game, cell, 0);
        }
        assertEquals(44000, server.games.nutlets(account.uid));
        Map<Integer, Long> bets = server.games.fruit2.bets(account.uid);
        assertEquals(6, bets.size());
        assertEquals("1000", ((TextView) game.findViewById(R.id.tv_option1_info)).getText().toString());

        // The round closes, the wheel stops on the drawn cell and the result is posted.
        final RecyclerView messages = (RecyclerView) game.findViewById(R.id.rv_msg);
        assertTrue(AppRun.idleUntil(() -> messages.getAdapter().getItemCount() > 0, 40000));
        int[] cells = server.games.fruit2.lastCells();
        int winner = GameServers.CELL_FRUITS[(cells.length == 1 ? cells[0] : cells[1]) - 1];
        String[] names = game.getResources().getStringArray(R.array.imi_fruit2_names);
        assertTrue(lastText(messages).contains(names[winner - 1]));
        int prizeGifts = server.games.fruit2.stock(account.uid, 1808);
        assertTrue(prizeGifts > 0);

        // The prize gifts go back into nutlets through the storeroom.
        game.findViewById(R.id.iv_fruit_pack).performClick();
        AppRun.idle(1000);
        View pack = dialogView(game, "fruit2Pack");
        assertEquals(String.valueOf(prizeGifts), ((TextView) pack.findViewById(R.id.tv_gift_item2_num)).getText().toString());
        pack.findViewById(R.id.ll_gift_item2).performClick();
        assertEquals(String.valueOf(prizeGifts), ((EditText) pack.findViewById(R.id.et_giftNum)).getText().toString());
        pack.findViewById(R.id.iv_exchange).performClick();
        final String exchanged = String.valueOf(44000 + prizeGifts * 500L);
        assertTrue(AppRun.idleUntil(() -> exchanged.equals(nutletText.getText().toString()), 5000));
        assertEquals("0", ((TextView) pack.findViewById(R.id.tv_gift_item2_num)).getText().toString());
        assertEquals(0, server.games.fruit2.stock(account.uid, 1808));
        assertEquals(44000 + prizeGifts * 500L, server.games.nutlets(account.uid));

        // One more, with none left, and the storeroom closed before the reply: the reply is still told.
        ((EditText) pack.findViewById(R.id.et_giftNum)).setText("1");
        pack.findViewById(R.id.iv_exchange).performClick();
        ((DialogFragment) game.getSupportFragmentManager().findFragmentByTag("fruit2Pack")).dismiss();
        game.getSupportFragmentManager().executePendingTransactions();
        assertTrue(AppRun.idleUntil(() -> game.getString(R.string.imi_donate_empty_goods)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void rollerClaimsASpinSpinsAndRefreshesForCoins() throws Exception {
        State.Account account = player(10000, 0);
        Activity main = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), IvpMainActivity.class));
        AppRun.idle(1000);
        main.findViewById(R.id.task_view).findViewById(com.welvidor.natives.ivp.R.id.ll_roller).performClick();
        AppRun.idle(1000);
        Dialog roller = ShadowDialog.getLatestDialog();
        GameServers.Roller wheel = server.games.roller(account.uid);
        assertEquals(6, wheel.resetTime);
        assertEquals("6", text(roller, R.id.tv_roller_reset_times));

        // Today's login reward gives a spin.
        roller.findViewById(R.id.ib_roller_gettime).performClick();
        AppRun.idle(500);
        ListView rewards = (ListView) roller.findViewById(R.id.lv_roller_ling);
        AppRun.layout(roller.getWindow().getDecorView());
        rewards.getChildAt(0).findViewById(R.id.btn_ling).performClick();
        AppRun.idle(500);
        assertEquals(1, wheel.spins);
        assertEquals("1", text(roller, R.id.tv_ling_remain_time));
        roller.findViewById(R.id.ib_ling_hidden).performClick();

        // The spin stops on the prize the server drew, and that slot empties.
        roller.findViewById(R.id.ib_roller_start).performClick();
        AppRun.idle(8000);
        assertEquals(0, wheel.spins);
        assertEquals(1, wheel.won.size());
        int emptySlots = 0;
        for (int slot = 1; slot <= 14; slot++) {
            int id = com.welvidor.natives.ivp.sdk.R.id.class.getField("ll_roller_gift_" + slot).getInt(null);
            View item = roller.findViewById(id);
            if (((TextView) item.findViewById(R.id.tv_roller_text_content)).getText().length() == 0) {
                emptySlots++;
            }
        }
        assertEquals(1, emptySlots);

        // A refresh costs 2000 coins, then 4000.
        long coins = account.balance;
        roller.findViewById(R.id.ib_roller_reset).performClick();
        assertEquals(game(R.string.imi_roller_refresh_coins, 2000), text(roller, R.id.tv_roller_refresh_coins));
        roller.findViewById(R.id.btn_roller_ok).performClick();
        AppRun.idle(1000);
        assertEquals(coins - 2000, account.balance);
        assertEquals(5, wheel.resetTime);
        roller = ShadowDialog.getLatestDialog();
        assertEquals("5", text(roller, R.id.tv_roller_reset_times));
        roller.findViewById(R.id.ib_roller_reset).performClick();
        assertEquals(game(R.string.imi_roller_refresh_coins, 4000), text(roller, R.id.tv_roller_refresh_coins));
    }

    @Test
    public void theRollerRefusesASpinWithoutSpinsAndARefreshWithoutCoins() throws Exception {
        State.Account account = player(1000, 0);
        Activity main = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), IvpMainActivity.class));
        AppRun.idle(1000);
        main.findViewById(R.id.task_view).findViewById(com.welvidor.natives.ivp.R.id.ll_roller).performClick();
        AppRun.idle(1000);
        Dialog roller = ShadowDialog.getLatestDialog();
        GameServers.Roller wheel = server.games.roller(account.uid);

        roller.findViewById(R.id.ib_roller_start).performClick();
        AppRun.idle(500);
        assertEquals(game(R.string.imi_roller_empty_prompt), text(roller, R.id.tv_roller_reset_text_prompt));
        assertTrue(wheel.won.isEmpty());

        roller.findViewById(R.id.ib_roller_reset).performClick();
        roller.findViewById(R.id.btn_roller_ok).performClick();
        AppRun.idle(1000);
        assertEquals(1000, account.balance);
        assertEquals(6, wheel.resetTime);
        assertEquals("6", text(roller, R.id.tv_roller_reset_times));
        // The server's -8 offers a recharge instead.
        Dialog charge = ShadowDialog.getLatestDialog();
        assertTrue(charge != roller && charge.isShowing());
    }

    /** Enters a chat room (1004 and its chat) the way a room link opens it; returns the room. */
    RoomLayoutInitActivity enterChatRoom(State.Account viewer) throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        State.Account host;
        synchronized (server.state()) {
            host = server.state().addAccount("show" + viewer.uid + "@example.com", "secret", "Show" + viewer.uid);
        }
        standin.RoomHandlers.Room room = AppRun.showRoom(server, host.uid);
        Intent next = AppRun.joinShowRoom(room.roomId, host.uid);
        assertEquals(RoomLayoutInitActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<RoomLayoutInitActivity> controller = Robolectric.buildActivity(RoomLayoutInitActivity.class, next).setup();
        started.add(controller);
        assertTrue(AppRun.idleUntil(() -> server.rooms.chat.isInRoom(room.roomId, viewer.uid), 10000));
        return controller.get();
    }

    @Test
    public void eggsOpenFromTheChatsLinkAndSmashWithTheServersHammers() throws Exception {
        State.Account account = player(1000, 0);
        server.games.hammers.put(account.uid, 2);
        RoomLayoutInitActivity room = enterChatRoom(account);
        // The "I want to smash eggs too" link of the chat page, as the page reports a tap on it.
        room.onWebViewClick("quavevo_hitegg:" + game(R.string.imi_room_eggs_want_hit));
        View eggs = room.findViewById(R.id.chatroom_egg_view);
        assertTrue(AppRun.idleUntil(() -> eggs.getVisibility() == View.VISIBLE, 5000));
        TextView hammers = (TextView) eggs.findViewById(R.id.tv_egg_hamer);
        assertEquals(game(R.string.imi_egg_tip_hamer_num, 2), hammers.getText().toString());

        // A hammer on the second egg: the server draws what it held.
        eggs.findViewById(R.id.img_egg_2).performClick();
        assertTrue(AppRun.idleUntil(() -> game(R.string.imi_egg_tip_hamer_num, 1).equals(hammers.getText().toString()), 5000));
        assertEquals(1, server.games.hammers(account.uid));
        int[] prize = server.games.eggPrizes.get(account.uid).get(0);
        assertEquals(1000 + (prize[0] == 0 ? prize[1] : 0), account.balance);
        if (prize[0] == 0) {
            // Coins: the room's chat tells of the win.
            assertTrue(AppRun.idleUntil(() -> String.valueOf(org.robolectric.Shadows.shadowOf(room.getRoomData().pageWebView)
                    .getLastLoadedUrl()).contains("smashed an egg and won " + prize[1] + " gold"), 5000));
        }
        eggs.findViewById(R.id.imgBtn_dismiss).performClick();
        assertEquals(View.GONE, eggs.getVisibility());
    }

    @Test
    public void lootStartsFromTheRoomsMessageInTheEngineAndPaysTheCarsAttackers() throws Exception {
        State.Account account = player(100000, 0);
        account.richLevel = 1;
        RoomLayoutInitActivity room = enterChatRoom(account);
        AppRun.idle(1500);
        CocosEngineShadow.starts.clear();
        CocosEngineShadow.messages.clear();
        server.games.loot.criticalPercent = 0;
        GameServers.Loot.Round round = server.games.loot.start(room.getRoomData().roomId, 60);

        // The room's start message starts the game on the engine with the round and the player's keys.
        assertTrue(AppRun.idleUntil(() -> !CocosEngineShadow.starts.isEmpty(), 5000));
        String start = CocosEngineShadow.starts.get(0);
        assertTrue(start, start.startsWith(C2dxManager.ENGINE_MODE_GAME_RE + " "));
        org.json.JSONObject game = new org.json.JSONObject(start.substring(start.indexOf(' ') + 1));
        assertEquals(round.carSerialNo, game.getString("carSerialNo"));
        assertEquals(StandInApplication.baseUrl + "games/loot/", game.getString("domain"));
        assertTrue(AppRun.idleUntil(() -> room.getRoomC2dxUtils().getEngine().getCurrentState() == C2dxManager.ENGINE_STATE_RUNING, 5000));

        // The engine's player attacks with what the game was started with, until the car is destroyed.
        int hits = 0;
        while (round.hp > 0) {
            org.json.JSONObject hit = useWeapon(game, 3);
            assertEquals(1, hit.getInt("result"));
            hits++;
        }
        // The kill's drop goes to the engine; then the result: the engine goes back to the room's gifts
        // and the result dialog shows the gains.
        assertTrue(AppRun.idleUntil(() -> !CocosEngineShadow.messages.isEmpty(), 5000));
        org.json.JSONObject drop = new org.json.JSONObject(CocosEngineShadow.messages.get(0)).getJSONObject("RE_DropGoodsMsg");
        assertEquals(1, drop.getInt("isSeckill"));
        assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof com.welvidor.natives.ivp.chatroom.ui.LootResultDialog, 10000));
        assertEquals(C2dxManager.ENGINE_MODE_PLAYER_LIVEROOM, room.getRoomC2dxUtils().getEngine().getCurrentMode());
        long gold = round.damage.get(account.uid) * (long) GameServers.Loot.GOLD_PER_DAMAGE;
        assertEquals(100000 - 5000L * hits + gold, account.balance);
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString();
        assertTrue(shown, shown.startsWith("Loot result: " + gold + " gold, 1 x knight badge."));
    }

    @Test
    public void niuniuOpensFromTheShakeDrawerWithThePlayersKeysAndTellsItsNewBankerInTheChat() throws Exception {
        State.Account account = player(1000, 0);
        server.broadcasts.shakeTop.clear();
        server.broadcasts.shakeTop.add(new standin.BroadcastHandlers.ShakeItem(6, "Niuniu", ""));
        RoomLayoutInitActivity room = enterChatRoom(account);
        View drawer = room.findViewById(R.id.chatroom_shake_drawer);
        assertTrue(AppRun.idleUntil(() -> AppRun.text(drawer).contains("Niuniu"), 5000));

        // The drawer's niuniu item starts the game on the engine with the player's keys.
        CocosEngineShadow.starts.clear();
        room.findViewById(R.id.chatroom_shake_btn).performClick();
        AppRun.frames(room, 1000);
        assertTrue(room.getDrawerLayout().isDrawerOpen(android.support.v4.view.GravityCompat.END));
        AppRun.clickRow(drawer, "Niuniu");
        AppRun.frames(room, 1000);
        assertTrue(AppRun.idleUntil(() -> !CocosEngineShadow.starts.isEmpty(), 5000));
        String start = CocosEngineShadow.starts.get(0);
        assertTrue(start, start.startsWith(C2dxManager.ENGINE_MODE_GAME_NN + " "));
        org.json.JSONObject game = new org.json.JSONObject(start.substring(start.indexOf(' ') + 1));
        // The niuniu host saved for the game server (a host and port, no scheme).
        assertEquals(StandInApplication.baseUrl.replaceFirst("^http://", "").replaceFirst("/$", ""), game.getString("domain"));
        assertEquals(room.getRoomData().roomId, game.getString("roomId"));
        assertEquals(account.uid, game.getInt("userId"));
        assertEquals(account.sessionId, game.getString("userSecretKey"));
        assertTrue(room.isNiuNiuGamePlaying());

        // The game's new banker is told in the private chat, with the link into the game (quavevo_niuniu).
        server.games.niuniuBanker(room.getRoomData().roomId, "Banker");
        assertTrue(AppRun.idleUntil(() -> String.valueOf(org.robolectric.Shadows.shadowOf(room.getRoomData().pageWebView)
                .getLastLoadedUrl()).contains(game(R.string.imi_enter_game_niuniu_new_banker, "Banker")), 5000));
        assertTrue(org.robolectric.Shadows.shadowOf(room.getRoomData().pageWebView).getLastLoadedUrl()
                .contains(game(R.string.imi_enter_game_niuniu)));
    }

    /** The loot engine's hit, as the engine sends it to the game's domain. */
    static org.json.JSONObject useWeapon(org.json.JSONObject game, int weaponId) throws Exception {
        String url = game.getString("domain") + "userLoot/useWeapon?roomId=" + java.net.URLEncoder.encode(game.getString("roomId"), "UTF-8")
                + "&userId=" + game.getInt("userId") + "&carSerialNo=" + game.getString("carSerialNo")
                + "&weaponId=" + weaponId + "&isPay=1&userSecretKey=" + game.getString("userSecretKey");
        try (java.io.InputStream in = new java.net.URL(url).openStream(); java.util.Scanner scanner = new java.util.Scanner(in, "UTF-8")) {
            return new org.json.JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    // ---------------------------------------------------------------- helpers

    static String game(int res, Object... args) {
        return RuntimeEnvironment.getApplication().getString(res, args);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static View dialogView(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog.getView();
    }

    /** The wheel's centre panel covers none of its 18 cells, at a 360 dp phone's width and at 720 px. */
    static void assertCellsUncovered(Activity game) {
        View desk = game.findViewById(R.id.ll_fruit_desk);
        ViewGroup board = (ViewGroup) desk.getParent();
        for (int width : new int[] { (int) (360 * game.getResources().getDisplayMetrics().density), 720 }) {
            View root = game.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, 1280);
            int cells = 0;
            for (int i = 0; i < board.getChildCount(); i++) {
                View cell = board.getChildAt(i);
                if (cell instanceof android.widget.ImageButton) {
                    cells++;
                    assertTrue(width + " px, cell " + cell.getId(), cell.getRight() <= desk.getLeft() || cell.getLeft() >= desk.getRight()
                            || cell.getBottom() <= desk.getTop() || cell.getTop() >= desk.getBottom());
                }
            }
            assertEquals(18, cells);
        }
    }

    /** The direct child of parent with the id the game gave it. */
    static View childWithId(ViewGroup parent, int id) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).getId() == id) {
                return parent.getChildAt(i);
            }
        }
        throw new AssertionError("no child with id " + id);
    }

    /** A finger down and up on the view. */
    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The last message as the list's adapter shows it. */
    @SuppressWarnings("unchecked")
    static String lastText(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, adapter.getItemCount() - 1);
        return ((TextView) holder.itemView.findViewById(R.id.tv_msg)).getText().toString();
    }
}
