package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * Order in which the details of an ad info are tried: WATERFALL as listed, RANDOM shuffled.
 */
enum DeliveryWeightMode {
	WATERFALL,
	RANDOM
}
