/*
 * Holds a fixed set of numbered int slots plus one String label as plain mutable state, with a
 * getter and setter pair for most of the slots. Every int slot starts at -1 and the label starts
 * at null. Setters store whatever value they are given with no range check, and getters return the
 * last stored value. No slot depends on another, so slots can be set and read in any order.
 */
package com.minetro.ui.ids;

public class SlotTable { 
	/**
	 * A getter on a slot that was never set returns this -1, so an unset slot can be told apart
	 * from one set to 0.
	 */
	private int slotOne = -1;
	/**
	 * This is the only non-int field, and it starts as null rather than -1.
	 */
	private String labelText = null;
	private int slotThree = -1;
	private int slotFour = -1;
	private int slotFive = -1;
	private int slotSix = -1;
	private int slotSeven = -1;
	private int slotEight = -1;
	private int slotNine = -1;
	private int slotTen = -1;
	private int slotEleven = -1;
	private int slotTwelve = -1;
	private int slotThirteen = -1;
	private int slotFourteen = -1;
	private int slotFifteen = -1;
	private int slotSixteen = -1;
	private int slotSeventeen = -1;
	private int slotEighteen = -1;
	private int slotNineteen = -1;
	private int slotTwenty = -1;
	private int slotTwentyOne = -1;
	private int slotTwentyTwo = -1;
	private int slotTwentyThree = -1;
	private int slotTwentyFour = -1;
	private int slotReserved = -1;
	private int slotTwentyFive = -1;
	private int slotTwentySix = -1;
	private int slotTwentySeven = -1;
	
	/**
	 * The accessor pairs are not in numeric order. Each pair reads or writes only the field it
	 * names.
	 */
	public int getSlotTwentySix() {
		return slotTwentySix;
	}
	public void setSlotTwentySix(int slotTwentySix) {
		this.slotTwentySix = slotTwentySix;
	}
	public int getSlotTwentySeven() {
		return slotTwentySeven;
	}
	public void setSlotTwentySeven(int slotTwentySeven) {
		this.slotTwentySeven = slotTwentySeven;
	}
	public int getSlotTwentyThree() {
		return slotTwentyThree;
	}
	public void setSlotTwentyThree(int slotTwentyThree) {
		this.slotTwentyThree = slotTwentyThree;
	}
	public int getSlotTwentyTwo() {
		return slotTwentyTwo;
	}
	public void setSlotTwentyTwo(int slotTwentyTwo) {
		this.slotTwentyTwo = slotTwentyTwo;
	}
	public int getSlotOne() {
		return slotOne;
	}
	/**
	 * Any int is accepted, including -1, so writing -1 returns a slot to its starting value.
	 */
	public void setSlotOne(int slotOne) {
		this.slotOne = slotOne;
	}
	public int getSlotThree() {
		return slotThree;
	}
	public void setSlotThree(int slotThree) {
		this.slotThree = slotThree;
	}
	public int getSlotFour() {
		return slotFour;
	}
	public void setSlotFour(int slotFour) {
		this.slotFour = slotFour;
	}
	public int getSlotFive() {
		return slotFive;
	}
	public void setSlotFive(int slotFive) {
		this.slotFive = slotFive;
	}
	public int getSlotSix() {
		return slotSix;
	}
	public void setSlotSix(int slotSix) {
		this.slotSix = slotSix;
	}
	public int getSlotSeven() {
		return slotSeven;
	}
	public void setSlotSeven(int slotSeven) {
		this.slotSeven = slotSeven;
	}
	public int getSlotEight() {
		return slotEight;
	}
	public void setSlotEight(int slotEight) {
		this.slotEight = slotEight;
	}
	public int getSlotNine() {
		return slotNine;
	}
	public void setSlotNine(int slotNine) {
		this.slotNine = slotNine;
	}
	public int getSlotTen() {
		return slotTen;
	}
	public void setSlotTen(int slotTen) {
		this.slotTen = slotTen;
	}
	public int getSlotEleven() {
		return slotEleven;
	}
	public void setSlotEleven(int slotEleven) {
		this.slotEleven = slotEleven;
	}
	public int getSlotTwelve() {
		return slotTwelve;
	}
	public void setSlotTwelve(int slotTwelve) {
		this.slotTwelve = slotTwelve;
	}
	public int getSlotThirteen() {
		return slotThirteen;
	}
	public void setSlotThirteen(int slotThirteen) {
		this.slotThirteen = slotThirteen;
	}
	public int getSlotFourteen() {
		return slotFourteen;
	}
	public void setSlotFourteen(int slotFourteen) {
		this.slotFourteen = slotFourteen;
	}
	public int getSlotFifteen() {
		return slotFifteen;
	}
	public void setSlotFifteen(int slotFifteen) {
		this.slotFifteen = slotFifteen;
	}
	public int getSlotSixteen() {
		return slotSixteen;
	}
	public void setSlotSixteen(int slotSixteen) {
		this.slotSixteen = slotSixteen;
	}
	public int getSlotSeventeen() {
		return slotSeventeen;
	}
	public void setSlotSeventeen(int slotSeventeen) {
		this.slotSeventeen = slotSeventeen;
	}
	public int getSlotEighteen() {
		return slotEighteen;
	}
	public void setSlotEighteen(int slotEighteen) {
		this.slotEighteen = slotEighteen;
	}
	public int getSlotNineteen() {
		return slotNineteen;
	}
	public void setSlotNineteen(int slotNineteen) {
		this.slotNineteen = slotNineteen;
	}
	public int getSlotTwenty() {
		return slotTwenty;
	}
	public void setSlotTwenty(int slotTwenty) {
		this.slotTwenty = slotTwenty;
	}
	/**
	 * Here the setter is written before the getter, unlike the other pairs; they work the same
	 * way.
	 */
	public void setSlotTwentyFive(int slotTwentyFive) {
		this.slotTwentyFive = slotTwentyFive;
	}
	public int getSlotTwentyFive() {
		return slotTwentyFive;
	}
}
