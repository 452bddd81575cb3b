/*
 * The Microline key object handed to MlGrid.enable. It holds no key.
 */
class Ml31Key {
}
