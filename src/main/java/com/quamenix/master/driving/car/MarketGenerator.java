/*
 * Keeps three reward slots and refills all of them on generate, recording the time it is given;
 * slots 0 and 1 get a positive price and slot 2 a negative one.
 */
package com.quamenix.master.driving.car;

class MarketGenerator {
    long lMarketGenTime;
    final RewardItem2[] goods;

    MarketGenerator() {
        this.goods = new RewardItem2[3];
        for (int i = 0; i < 3; i++) {
            this.goods[i] = new RewardItem2();
        }
    }

    void generate(long time) {
        this.lMarketGenTime = time;
        generateItem(0);
        generateItem(1);
        generateItem(2);
    }

    void generateItem(int slot) {
        switch (slot) {
            case 0:
                this.goods[0].generate(8);
                // nextInt(5) gives 0-4, so the price runs from 5000 to 9000 in steps of 1000.
                this.goods[0].iPrice = GameActivity.rand.nextInt(5) * 1000 + 5000;
                return;
            case 1:
                this.goods[1].generate(8);
                this.goods[1].iPrice = GameActivity.rand.nextInt(5) * 1000 + 5000;
                return;
            case 2:
                this.goods[2].generate(2);
                // The price runs from -100 to -300 in steps of 50; for example, a draw of 2 gives
                // -200.
                this.goods[2].iPrice = -((GameActivity.rand.nextInt(5) * 50) + 100);
                return;
            // Any other slot number leaves the goods untouched.
            default:
                return;
        }
    }
}
