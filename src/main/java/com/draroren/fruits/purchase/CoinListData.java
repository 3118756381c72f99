/*
 * Six coin packages stored as parallel arrays, where index i in every array describes one package.
 * For example, index 2 is 250000 coins, priced 4.99 in itemPrice and 5 in itemPrice2, with paycode
 * "fraf_250000c" and id 3. All arrays must keep the same order and length.
 */
package com.draroren.fruits.purchase;

import com.draroren.fruits.kocca.free.R;

public class CoinListData {
	
    public Integer[] img = {
    		R.drawable.coin_30000,
    		R.drawable.coin_120000,
    		R.drawable.coin_250000,
    		R.drawable.coin_600000,
    		R.drawable.coin_2000000,
    		R.drawable.coin_4000000
    };
    
    public Integer[] text = {
    		R.string.msg_coinshop_1,
    		R.string.msg_coinshop_2,
    		R.string.msg_coinshop_3,
    		R.string.msg_coinshop_4,
    		R.string.msg_coinshop_5,
    		R.string.msg_coinshop_6
    };
    
    // 0.99, 2.99, 4.99, 9.99, 29.99, 49.99
    // 1, 3, 5, 10, 30, 50
    
    public int[] itemID = { 1, 2, 3, 4, 5, 6 };
    /**
     * Coin amounts line up with the image and text resources at the same index.
     */
    public int[] itemCoin = { 30000, 120000, 250000, 600000, 2000000, 4000000 };
    public String[] itemName = { "30000 COINS", "120000 COINS", "250000 COINS", "600000 COINS", "2000000 COINS", "4000000 COINS" };
    public Float[] itemPrice = { 0.99f, 2.99f, 4.99f, 9.99f, 29.99f, 49.99f };
    /**
     * Whole-number price per package, listed beside the decimal prices in the comment above.
     */
    public int[] itemPrice2 = { 1, 3, 5, 10, 30, 50 };
    public String[] itemPaycode = { "fraf_30000c", "fraf_120000cc", "fraf_250000c", "fraf_600000c", "fraf_2000000c", "fraf_4000000c" };
    
    /**
     * Fixed at 6 and not read from the arrays, so adding a package means changing this count too.
     */
    int Size = 6;
    
    public int size() {
    	return Size;
    }
}
