/*
 * Opens user 1's wallet from the balance block of the profile, then checks the balance card, the
 * history rows and where the card's links lead. The tap helper returns the intent a click starts,
 * so each destination is checked by its class name without opening it.
 */
package ru.brivavia.currency;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import org.junit.Test;
import ru.brivavia.group.docs.wiki.WikiActivity;
import ru.brivavia.references.WebViewActivity;
import ru.brivavia.user.UserScreens;
import ru.brivavia.user.profile.UserProfileActivity;
import ru.cherkizovo.R;

public class MainBalanceTest extends UserScreens {

    @Test
    public void theWalletShowsTheBalanceHistoryInstructionAndShop() {
        signInWithState(1);
        UserProfileActivity p = profile(1);
        await(() -> p.findViewById(R.id.llBalance).isShown());
        MainBalanceActivity wallet = open(tap(p.findViewById(R.id.llBalance)));
        // Row 0 is the balance card, and the rows after it are history entries.
        View card = item(wallet, R.id.rvBalance, 0);
        assertEquals("150.0", text(card, R.id.tvBalance));
        assertEquals("Кружка из магазина", text(item(wallet, R.id.rvBalance, 1), R.id.tvBody));
        Intent sender = tap(item(wallet, R.id.rvBalance, 3));
        assertEquals(UserProfileActivity.class.getName(), sender.getComponent().getClassName());
        // History row 3 links to its sender, user 2, through EXTRA_USER_ID; 0 is only the default
        // used when the extra is absent.
        assertEquals(2, sender.getLongExtra("EXTRA_USER_ID", 0));

        // The card's instruction link opens a wiki page, and its shop button opens a web view.
        assertEquals(WikiActivity.class.getName(), tap(card.findViewById(R.id.rlInstruction)).getComponent().getClassName());
        Intent shop = tap(card.findViewById(R.id.btnShop));
        assertEquals(WebViewActivity.class.getName(), shop.getComponent().getClassName());
    }
}
