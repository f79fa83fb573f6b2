/*
 * Runs both SMS purchases against the sms Connection in stubs, which records every message and
 * makes send fail unless deliver is set. Each test starts unpaid, with no purchase store and
 * bought false, in a new run. The assertions read state 100 as the buy-lives offer, 200 as the
 * full-version question and -99 as play going on, with left soft accepting and right soft
 * refusing.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Buying lives and the full version by SMS, against the billing stand-in.
 */
public class PurchaseTest
    extends PhoneTest
{
    /**
     * Compared whole, because the stub records the address and the payload joined by one space.
     */
    static final String LIFE_SMS = "sms://+8610000000 GK 0000 YMM-8 BuyLifeOfYMMV SEK300 6";

    /** Unpaid, nothing sent, nothing bought, a new run. */
    @Before
    public void newRun() throws Exception {
        Connection.deliver = false;
        Connection.sent.removeAllElements();
        try {
            RecordStore.deleteRecordStore("purchase");
        }
        catch (RecordStoreNotFoundException ex) {}
        MainGame.bought = false;
        playNewRun();
    }

    /** Moves the start of play 20 s back; the loop asks until 21 s, and keys count after that. */
    static void askForTheFullVersion() throws InterruptedException {
        game.idleStartTime = System.currentTimeMillis() - 20100;
        until("the full-version question", () -> MainGame.state == 200);
        // The extra 100 ms on each bound keeps the test clear of the 20 s and 21 s edges.
        until("the end of the asking second", () -> System.currentTimeMillis() - game.idleStartTime > 21100);
    }

    @Test
    public void buyLivesUnpaidReturnsToTheOfferPaidPlaysOn() throws Exception {
        MainGame.level = 2;
        MainGame.score = 12300;
        loseTheLastLife();
        // Accepting while unpaid: the send fails, one message is on record, and the offer comes
        // back with lives still 0.
        press(-6);
        until("back at the offer", () -> MainGame.state == 100);
        assertEquals(LIFE_SMS, Connection.sent.lastElement());
        assertEquals(0, MainGame.lives);
        Connection.deliver = true;
        // timeLeft is set low so that the paid branch is seen to restore it to 150.
        MainGame.timeLeft = 20;
        press(-6);
        until("play goes on", () -> MainGame.state == -99);
        // Two messages, the failed one and the paid one; level and score stay as they were before
        // the offer.
        assertEquals(2, Connection.sent.size());
        assertEquals(3, MainGame.lives);
        assertEquals(150, MainGame.timeLeft);
        assertEquals(2, MainGame.level);
        assertEquals(12300, MainGame.score);
        final int frames = stage.frames;
        until("play goes on", () -> stage.frames > frames);
    }

    @Test
    public void refusingTheOfferRestartsAtLevelZeroAndSavesTheGame() throws Exception {
        MainGame.level = 2;
        // She moves right first, so witchX 0 afterwards shows that the restart ran.
        hold(-4);
        release(-4);
        loseTheLastLife();
        press(-7);
        assertEquals(-99, MainGame.state);
        assertEquals(0, MainGame.level);
        assertEquals(3, MainGame.lives);
        assertEquals(150, MainGame.timeLeft);
        until("the run restarts", () -> !MainGame.needReset);
        assertEquals(0, stage.witchX);
        final RecordStore store = RecordStore.openRecordStore("game", false);
        // Record 1 is the one Storage.save writes into a fresh store, and the ints come back in
        // encode's order.
        final DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals(3, saved.readInt());
        assertEquals(0, saved.readInt());
        assertEquals(150, saved.readInt());
        assertEquals(10000, saved.readInt());
        assertTrue(Connection.sent.isEmpty());
    }

    @Test
    public void fullVersionUnpaidCountsNothingPaidThreeMessagesAreStored() throws Exception {
        askForTheFullVersion();
        press(-6);
        until("the question again", () -> Connection.sent.size() == 1);
        until("the question again", () -> MainGame.state == 200);
        // Field.get boxes the byte, so the expected value must be a Byte too for assertEquals to
        // match.
        assertEquals((byte) 0, field(MainGame.class, "sentCount").get(game));
        assertEquals((short) 1, field(MainGame.class, "msgStep").get(game));
        Connection.deliver = true;
        for (int k = 1; k <= 3; ++k) {
            // The failed first message is already in sent; the final copy lets the lambda use it.
            final int sent = k + 1;
            press(-6);
            until("message " + k, () -> Connection.sent.size() == sent);
            assertEquals("sms://+8610000000 GK 0000 YMM-8 BuyPurviewForGameOfYMMV(" + k + "/3) SEK300 6", Connection.sent.lastElement());
            assertEquals((byte) k, field(MainGame.class, "sentCount").get(game));
        }
        until("the purchase stored", () -> Storage.isPurchased());
        assertEquals("the success page", (short) 2, field(MainGame.class, "msgStep").get(game));
        // Right soft leaves the success page for play.
        press(-7);
        assertEquals(-99, MainGame.state);
        askAgainFindsItBought();
    }

    @Test
    public void refusingTheQuestionRestartsPlayAtLevelZero() throws Exception {
        MainGame.level = 1;
        askForTheFullVersion();
        press(-7);
        assertEquals(-99, MainGame.state);
        assertEquals(0, MainGame.level);
        until("the run restarts", () -> !MainGame.needReset);
        assertFalse(Storage.isPurchased());
    }

    @Test
    public void storedPurchaseKeepsTheQuestionAway() throws Exception {
        // A purchase stored before the question is due keeps state at -99 and sets bought.
        Storage.savePurchase();
        askAgainFindsItBought();
    }

    static void askAgainFindsItBought() throws InterruptedException {
        game.idleStartTime = System.currentTimeMillis() - 20100;
        until("the asking second passes", () -> System.currentTimeMillis() - game.idleStartTime > 21100);
        frames(2);
        assertEquals(-99, MainGame.state);
        assertTrue(MainGame.bought);
    }
}
