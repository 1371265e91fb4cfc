/*
 * Derives a stage's road length, time limit, map and optional secondary mission type in set. A
 * base length and time come from pr, the secondary type is drawn from a per-type table by seed,
 * and then fixed rules adjust length, map and time when either type matches. The rules run in a
 * set order and several read values that earlier rules changed, so moving one changes results.
 * setManual bypasses all of this and stores the values it is given.
 */
package com.quamenix.master.driving.car.hud;

public class StageSettings {
	/**
	 * Only its sign matters here: a negative value adds 3 to the time at the end of set.
	 */
	public int iCarClassic;
	public int iMissionType;
	public int iRandomSeed;
	/**
	 * -1 when there is none; otherwise set gives a value from 1 to 17, and no table lists its own
	 * primary type, so the two types always differ.
	 */
	public int iMissionType2;
	public int iMissionSubInfo;
	/**
	 * With pr of 0 or more, the base from set is at least 41 before the type rules shorten it.
	 */
	public int iRoadLength;
	public float fTimeLeft;
	public int iRequirement;
	public int iPR;
	/**
	 * May differ from the mapId passed to set, since the map is remapped when type 6, 7, 11 or 14
	 * is in the pair.
	 */
	public int iMapID;

	/**
	 * Worked case: carClassic 0, type 1, seed 25, map 3 and pr 300 give secondary 25 % 12 = 1, so
	 * 5, and length 46. The time is 45.6, plus 0.92 for the low map, plus 2 for type 5, plus 0.75
	 * for having a secondary, about 49.27.
	 */
	public void set(int carClassic, int missionType, int seed, int mapId, int pr) {
		iPR = pr;
		iCarClassic = carClassic;
		iMissionType = missionType;
		// Integer division drops the remainder: pr 300 gives 41 + 5 = 46, and any pr from 0 to 59
		// gives 41. The time starts at 46.5 - 0.9 = 45.6 for the same pr.
		iRoadLength = 41 + pr / 60;
		fTimeLeft = 46.5f - 0.003f * pr;
		iRequirement = 0;

		// Only -1 skips the tables; any other negative seed leaves a remainder of 0 or below,
		// which matches no case and takes the default.
		if (seed == -1)
			iMissionType2 = -1;
		else {
			// Type 0 never has a secondary, and types outside 0 to 17 reach the final else and get
			// none either.
			if (iMissionType == 0)
				iMissionType2 = -1;
			else if (iMissionType == 1) {
				// In every table the divisor is one more than the highest case, so a seed
				// divisible by it takes the default, and across any run of that many consecutive
				// non-negative seeds each case comes up once.
				switch (seed % 12) {
				case 1:
					iMissionType2 = 5;
					break;
				case 2:
					iMissionType2 = 6;
					break;
				case 3:
					iMissionType2 = 7;
					break;
				case 4:
					iMissionType2 = 8;
					break;
				case 5:
					iMissionType2 = 9;
					break;
				case 6:
					iMissionType2 = 11;
					break;
				case 7:
					iMissionType2 = 12;
					break;
				case 8:
					iMissionType2 = 13;
					break;
				case 9:
					iMissionType2 = 15;
					break;
				case 10:
					iMissionType2 = 16;
					break;
				case 11:
					iMissionType2 = 17;
					break;
				default:
					iMissionType2 = 4;
					break;

				}
			}
			else if (iMissionType == 2) {
				// Same outcomes as the type 10 table.
				switch (seed % 10) {
				case 1:
					iMissionType2 = 4;
					break;
				case 2:
					iMissionType2 = 5;
					break;
				case 3:
					iMissionType2 = 6;
					break;
				case 4:
					iMissionType2 = 7;
					break;
				case 5:
					iMissionType2 = 11;
					break;
				case 6:
					iMissionType2 = 12;
					break;
				case 7:
					iMissionType2 = 15;
					break;
				case 8:
					iMissionType2 = 16;
					break;
				case 9:
					iMissionType2 = 17;
					break;
				default:
					iMissionType2 = 3;
					break;

				}
			}
			else if (iMissionType == 3) {
				switch (seed % 8) {
				case 1:
					iMissionType2 = 5;
					break;
				case 2:
					iMissionType2 = 6;
					break;
				case 3:
					iMissionType2 = 8;
					break;
				case 4:
					iMissionType2 = 10;
					break;
				case 5:
					iMissionType2 = 11;
					break;
				case 6:
					iMissionType2 = 12;
					break;
				case 7:
					iMissionType2 = 16;
					break;
				default:
					iMissionType2 = 2;
					break;

				}
			}
			else if (iMissionType == 4) {
				switch (seed % 14) {
				case 1:
					iMissionType2 = 2;
					break;
				case 2:
					iMissionType2 = 5;
					break;
				case 3:
					iMissionType2 = 6;
					break;
				case 4:
					iMissionType2 = 7;
					break;
				case 5:
					iMissionType2 = 8;
					break;
				case 6:
					iMissionType2 = 9;
					break;
				case 7:
					iMissionType2 = 10;
					break;
				case 8:
					iMissionType2 = 11;
					break;
				case 9:
					iMissionType2 = 12;
					break;
				case 10:
					iMissionType2 = 13;
					break;
				case 11:
					iMissionType2 = 14;
					break;
				case 12:
					iMissionType2 = 15;
					break;
				case 13:
					iMissionType2 = 16;
					break;
				default:
					iMissionType2 = 1;
					break;

				}
			}
			else if (iMissionType == 5) {
				switch (seed % 11) {
				case 1:
					iMissionType2 = 2;
					break;
				case 2:
					iMissionType2 = 3;
					break;
				case 3:
					iMissionType2 = 4;
					break;
				case 4:
					iMissionType2 = 6;
					break;
				case 5:
					iMissionType2 = 10;
					break;
				case 6:
					iMissionType2 = 11;
					break;
				case 7:
					iMissionType2 = 12;
					break;
				case 8:
					iMissionType2 = 15;
					break;
				case 9:
					iMissionType2 = 16;
					break;
				case 10:
					iMissionType2 = 17;
					break;
				default:
					iMissionType2 = 1;
					break;

				}
			}
			else if (iMissionType == 6) {
				switch (seed % 15) {
				case 1:
					iMissionType2 = 2;
					break;
				case 2:
					iMissionType2 = 3;
					break;
				case 3:
					iMissionType2 = 4;
					break;
				case 4:
					iMissionType2 = 5;
					break;
				case 5:
					iMissionType2 = 7;
					break;
				case 6:
					iMissionType2 = 8;
					break;
				case 7:
					iMissionType2 = 9;
					break;
				case 8:
					iMissionType2 = 10;
					break;
				case 9:
					iMissionType2 = 11;
					break;
				case 10:
					iMissionType2 = 12;
					break;
				case 11:
					iMissionType2 = 13;
					break;
				case 12:
					iMissionType2 = 15;
					break;
				case 13:
					iMissionType2 = 16;
					break;
				case 14:
					iMissionType2 = 17;
					break;
				default:
					iMissionType2 = 1;
					break;

				}
			}
			else if (iMissionType == 7) {
				switch (seed % 9) {
				case 1:
					iMissionType2 = 2;
					break;
				case 2:
					iMissionType2 = 4;
					break;
				case 3:
					iMissionType2 = 6;
					break;
				case 4:
					iMissionType2 = 10;
					break;
				case 5:
					iMissionType2 = 11;
					break;
				case 6:
					iMissionType2 = 12;
					break;
				case 7:
					iMissionType2 = 16;
					break;
				case 8:
					iMissionType2 = 17;
					break;
				default:
					iMissionType2 = 1;
					break;

				}
			}
			else if (iMissionType == 8) {
				switch (seed % 8) {
				case 1:
					iMissionType2 = 3;
					break;
				case 2:
					iMissionType2 = 4;
					break;
				case 3:
					iMissionType2 = 6;
					break;
				case 4:
					iMissionType2 = 11;
					break;
				case 5:
					iMissionType2 = 12;
					break;
				case 6:
					iMissionType2 = 16;
					break;
				case 7:
					iMissionType2 = 17;
					break;
				default:
					iMissionType2 = 1;
					break;

				}
			}
			else if (iMissionType == 9) {
				// Same table as type 13.
				switch (seed % 8) {
				case 1:
					iMissionType2 = 4;
					break;
				case 2:
					iMissionType2 = 6;
					break;
				case 3:
					iMissionType2 = 11;
					break;
				case 4:
					iMissionType2 = 12;
					break;
				case 5:
					iMissionType2 = 15;
					break;
				case 6:
					iMissionType2 = 16;
					break;
				case 7:
					iMissionType2 = 17;
					break;
				default:
					iMissionType2 = 1;
					break;

				}
			}
			else if (iMissionType == 10) {
				switch (seed % 10) {
				case 1:
					iMissionType2 = 4;
					break;
				case 2:
					iMissionType2 = 5;
					break;
				case 3:
					iMissionType2 = 6;
					break;
				case 4:
					iMissionType2 = 7;
					break;
				case 5:
					iMissionType2 = 11;
					break;
				case 6:
					iMissionType2 = 12;
					break;
				case 7:
					iMissionType2 = 15;
					break;
				case 8:
					iMissionType2 = 16;
					break;
				case 9:
					iMissionType2 = 17;
					break;
				default:
					iMissionType2 = 3;
					break;

				}
			}
			else if (iMissionType == 11) {
				// Types 11 and 12 share this table, and neither lists the other, so a stage never
				// has both 11 and 12.
				switch (seed % 15) {
				case 1:
					iMissionType2 = 2;
					break;
				case 2:
					iMissionType2 = 3;
					break;
				case 3:
					iMissionType2 = 4;
					break;
				case 4:
					iMissionType2 = 5;
					break;
				case 5:
					iMissionType2 = 6;
					break;
				case 6:
					iMissionType2 = 7;
					break;
				case 7:
					iMissionType2 = 8;
					break;
				case 8:
					iMissionType2 = 9;
					break;
				case 9:
					iMissionType2 = 10;
					break;
				case 10:
					iMissionType2 = 13;
					break;
				case 11:
					iMissionType2 = 14;
					break;
				case 12:
					iMissionType2 = 15;
					break;
				case 13:
					iMissionType2 = 16;
					break;
				case 14:
					iMissionType2 = 17;
					break;
				default:
					iMissionType2 = 1;
					break;

				}
			}
			else if (iMissionType == 12) {
				switch (seed % 15) {
				case 1:
					iMissionType2 = 2;
					break;
				case 2:
					iMissionType2 = 3;
					break;
				case 3:
					iMissionType2 = 4;
					break;
				case 4:
					iMissionType2 = 5;
					break;
				case 5:
					iMissionType2 = 6;
					break;
				case 6:
					iMissionType2 = 7;
					break;
				case 7:
					iMissionType2 = 8;
					break;
				case 8:
					iMissionType2 = 9;
					break;
				case 9:
					iMissionType2 = 10;
					break;
				case 10:
					iMissionType2 = 13;
					break;
				case 11:
					iMissionType2 = 14;
					break;
				case 12:
					iMissionType2 = 15;
					break;
				case 13:
					iMissionType2 = 16;
					break;
				case 14:
					iMissionType2 = 17;
					break;
				default:
					iMissionType2 = 1;
					break;

				}
			}
			else if (iMissionType == 13) {
				switch (seed % 8) {
				case 1:
					iMissionType2 = 4;
					break;
				case 2:
					iMissionType2 = 6;
					break;
				case 3:
					iMissionType2 = 11;
					break;
				case 4:
					iMissionType2 = 12;
					break;
				case 5:
					iMissionType2 = 15;
					break;
				case 6:
					iMissionType2 = 16;
					break;
				case 7:
					iMissionType2 = 17;
					break;
				default:
					iMissionType2 = 1;
					break;

				}
			}
			else if (iMissionType == 14) {
				switch (seed % 5) {
				case 1:
					iMissionType2 = 11;
					break;
				case 2:
					iMissionType2 = 12;
					break;
				case 3:
					iMissionType2 = 15;
					break;
				case 4:
					iMissionType2 = 16;
					break;
				default:
					iMissionType2 = 4;
					break;

				}
			}
			else if (iMissionType == 15) {
				switch (seed % 12) {
				case 1:
					iMissionType2 = 2;
					break;
				case 2:
					iMissionType2 = 4;
					break;
				case 3:
					iMissionType2 = 5;
					break;
				case 4:
					iMissionType2 = 6;
					break;
				case 5:
					iMissionType2 = 9;
					break;
				case 6:
					iMissionType2 = 10;
					break;
				case 7:
					iMissionType2 = 11;
					break;
				case 8:
					iMissionType2 = 12;
					break;
				case 9:
					iMissionType2 = 13;
					break;
				case 10:
					iMissionType2 = 14;
					break;
				case 11:
					iMissionType2 = 16;
					break;
				default:
					iMissionType2 = 1;
					break;

				}
			}
			else if (iMissionType == 16) {
				// Lists every type from 1 to 17 except 16 itself.
				switch (seed % 16) {
				case 1:
					iMissionType2 = 2;
					break;
				case 2:
					iMissionType2 = 3;
					break;
				case 3:
					iMissionType2 = 4;
					break;
				case 4:
					iMissionType2 = 5;
					break;
				case 5:
					iMissionType2 = 6;
					break;
				case 6:
					iMissionType2 = 7;
					break;
				case 7:
					iMissionType2 = 8;
					break;
				case 8:
					iMissionType2 = 9;
					break;
				case 9:
					iMissionType2 = 10;
					break;
				case 10:
					iMissionType2 = 11;
					break;
				case 11:
					iMissionType2 = 12;
					break;
				case 12:
					iMissionType2 = 13;
					break;
				case 13:
					iMissionType2 = 14;
					break;
				case 14:
					iMissionType2 = 15;
					break;
				case 15:
					iMissionType2 = 17;
					break;
				default:
					iMissionType2 = 1;
					break;

				}
			}
			else if (iMissionType == 17) {
				switch (seed % 12) {
				case 1:
					iMissionType2 = 2;
					break;
				case 2:
					iMissionType2 = 5;
					break;
				case 3:
					iMissionType2 = 6;
					break;
				case 4:
					iMissionType2 = 7;
					break;
				case 5:
					iMissionType2 = 8;
					break;
				case 6:
					iMissionType2 = 9;
					break;
				case 7:
					iMissionType2 = 10;
					break;
				case 8:
					iMissionType2 = 11;
					break;
				case 9:
					iMissionType2 = 12;
					break;
				case 10:
					iMissionType2 = 13;
					break;
				case 11:
					iMissionType2 = 16;
					break;
				default:
					iMissionType2 = 1;
					break;

				}
			}
			else
				iMissionType2 = -1;
		}

		// Pulls the length toward 46: 41 becomes 82 / 5 + 28 = 44, 46 stays 46, and 61 becomes 24
		// + 28 = 52.
		if (iMissionType == 15 || iMissionType2 == 15)
			iRoadLength = iRoadLength * 2 / 5 + 28;
		// 46 becomes 16; type 3 never pairs with 14 or 15, so no other length rule touches it.
		if (iMissionType == 3 || iMissionType2 == 3)
			iRoadLength -= 30;
		// Runs after the type 15 rule, which matters because 14 can pair with 15: 46 stays 46
		// there and then drops to 34.
		if (iMissionType == 14 || iMissionType2 == 14)
			iRoadLength -= 12;
		iMapID = mapId;
		// Maps 12 to 14 move down to 9 to 11; others stay.
		if (iMissionType == 6 || iMissionType == 11 || iMissionType2 == 6 || iMissionType2 == 11) {
			if (iMapID > 11 && iMapID < 15)
				iMapID -= 3;
		}
		// Runs after the previous rule, so type 6 paired with 7 takes map 13 to 10 and then to 4.
		if (iMissionType == 7 || iMissionType2 == 7) {
			if (iMapID > 5 && iMapID < 12)
				iMapID -= 6;
		}
		// Runs last of the map rules and so overrides them: type 14 with secondary 11 and map 13
		// goes to 10 and then 10 % 6 + 6 = 10, and map 3 alone gives 9.
		if (iMissionType == 14 || iMissionType2 == 14) {
			// Forces a map in 6..11. A negative mapId gives a negative remainder and lands below
			// 6.
			iMapID = (iMapID % 6) + 6;
		}
		
		// Uses the length after the type rules above: maps below 6, negative ones included, add
		// 0.02 per unit (46 adds 0.92), maps 6 to 11 take off 0.005 per unit (46 removes 0.23),
		// and map 12 or higher adds nothing.
		if (iMapID < 6)
			fTimeLeft += iRoadLength * 0.02f;
		if (iMapID > 5 && iMapID < 12)
			fTimeLeft -= iRoadLength * 0.005f;

		if (iMissionType == 0)
			fTimeLeft -= 0.3f;
		if (iMissionType == 21)
			fTimeLeft += 1.0f;
		if (iMissionType == 14 || iMissionType2 == 14)
			fTimeLeft += 1.0f;
		if (iMissionType == 5 || iMissionType2 == 5)
			fTimeLeft += 2.0f;
		if (iMissionType == 8 || iMissionType2 == 8)
			fTimeLeft += 1.0f;
		if (iMissionType == 10 || iMissionType2 == 10)
			fTimeLeft += 1.0f;
		if (iMissionType == 13 || iMissionType2 == 13)
			fTimeLeft += 1.0f;
		if (iMissionType == 17 || iMissionType2 == 17)
			fTimeLeft += 3.0f;
		// Scales with the time built so far, so moving it changes the result: at 45.6 it adds 0.5
		// + 0.912 = 1.412.
		if (iMissionType == 12 || iMissionType2 == 12)
			fTimeLeft += 0.5f + fTimeLeft * 0.02f;
		// At 45.6 this adds 1 + 2.28 = 3.28; since 11 and 12 never pair, at most one of these two
		// scaled bonuses applies.
		if (iMissionType == 11 || iMissionType2 == 11)
			fTimeLeft += 1.0f + fTimeLeft * 0.05f;
		// Any secondary adds 0.75, or a net 0.25 when type 6 is in the pair; with seed -1 nothing
		// is added, even for type 6.
		if (iMissionType2 >= 0) {
			fTimeLeft += 0.75f;
			if (iMissionType == 6 || iMissionType2 == 6)
				fTimeLeft -= 0.5f;
		}

		if (iCarClassic < 0)
			fTimeLeft += 3.0f;
	}

	/**
	 * Sets only the type, map, length and time, and clears the secondary type. iPR, iCarClassic
	 * and iRequirement keep their earlier values. timeLeft is an int, so the time limit is a whole
	 * number.
	 */
	public void setManual(int missionType, int mapId, int roadLength, int timeLeft) {
		iMissionType = missionType;
		// None of set's length, map or time rules run here, so the caller's values are stored
		// unchanged.
		iMissionType2 = -1;

		iMapID = mapId;
		iRoadLength = roadLength;
		fTimeLeft = timeLeft;
	}

}
